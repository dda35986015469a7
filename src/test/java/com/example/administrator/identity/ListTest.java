/*
 * Robolectric tests of the signed-in screens. ListActivity loads the user's applications, reloads
 * when shown again, leaves on a second back press and opens the password change from its menu.
 * CharacterDetailActivity lists a group's members. InfoActivity and InfoDetailActivity show an
 * application's details. A @Before method sets a two-row list reply, and the helpers read rows
 * through each screen's adapter.
 */
package com.example.administrator.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.identity.activity.ChangeActivity;
import com.example.administrator.identity.activity.CharacterDetailActivity;
import com.example.administrator.identity.activity.IdentityActivity;
import com.example.administrator.identity.activity.InfoActivity;
import com.example.administrator.identity.activity.InfoDetailActivity;
import com.example.administrator.identity.activity.ListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The application list, a group's members and an application's details. */
@RunWith(RobolectricTestRunner.class)
public class ListTest extends ServerTest {

    /**
     * Details reply shared by both details screens; the person's name 张三 is what the tests wait
     * for.
     */
    private static final String DETAIL = "{\"applicationInfo\":{\"id\":\"101\",\"name\":\"张三\",\"idNum\":\"110101199001011234\","
            + "\"phone\":\"13800000001\"},\"usage\":{\"content\":\"个人住房贷款\"},\"comment\":\"请本人认证\"}";

    /**
     * Kept so a test can take the list screen through pause, stop and resume again.
     */
    private ActivityController<ListActivity> controller;

    @Before
    public void applications() {
        // Row 0 (id 11, group g1) is unfinished and row 1 (id 13, group g2) is finished.
        // createTime is given in milliseconds.
        answers.put("/app/applicationList", "[{\"id\":\"11\",\"groupId\":\"g1\",\"createTime\":1700049600000,"
                + "\"isFinished\":false,\"usage\":{\"content\":\"个人住房贷款\"}},{\"id\":\"13\",\"groupId\":\"g2\","
                + "\"createTime\":1704110400000,\"isFinished\":true,\"usage\":{\"content\":\"银行开户\"}}]");
    }

    /**
     * Opens the list for user 7, checks the userId form, and waits until both rows are in the
     * adapter.
     */
    private ListActivity list() throws Exception {
        controller = open(ListActivity.class, "id", "7");
        assertEquals("userId=7", request("/app/applicationList"));
        until(() -> rows(controller.get()) == 2);
        return controller.get();
    }

    /**
     * The list screen and the group screen hold their ListView under different ids.
     */
    private static ListView listView(Activity activity) {
        return activity.findViewById(activity instanceof ListActivity ? R.id.listview : R.id.Detaillistview);
    }

    private static int rows(Activity activity) {
        return listView(activity).getAdapter().getCount();
    }

    private static TextView row(Activity activity, int position, int id) {
        ListView view = listView(activity);
        // Binding a fresh row without a recycled view reads a position's text even if the ListView
        // has not laid that row out.
        return view.getAdapter().getView(position, null, view).findViewById(id);
    }

    @Test
    public void listShowsUsageDateAndStateAndReloadsOnReturn() throws Exception {
        ListActivity list = list();
        assertEquals("个人住房贷款", row(list, 0, R.id.item_content).getText());
        // The time column shows createTime formatted as year/month/day.
        assertEquals("2023/11/15", row(list, 0, R.id.item_time).getText());
        assertEquals("2024/01/01", row(list, 1, R.id.item_time).getText());
        CharSequence finished = row(list, 1, R.id.item_state).getText();
        // A finished row and an unfinished row must carry different state labels.
        assertNotEquals(finished, row(list, 0, R.id.item_state).getText());

        // Back on the list with no reload yet: a layout pass must find the emptied list, not throw.
        String finishedList = answers.remove("/app/applicationList").replace("false", "true");
        // Cycling through stop and restart brings the screen back as if the user returned to it.
        // The reload request is awaited before the layout pass.
        controller.pause().stop().restart().start().resume();
        request("/app/applicationList");
        ListView view = listView(list);
        // Shrinking the height by one pixel forces a new layout over the adapter.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() - 1);
        assertEquals(0, view.getCount());

        // The same list with false replaced by true, so after another return row 0 must show the
        // finished label.
        answers.put("/app/applicationList", finishedList);
        controller.pause().stop().restart().start().resume();
        until(() -> rows(list) == 2 && row(list, 0, R.id.item_state).getText().equals(finished));
    }

    @Test
    public void backTwiceLeavesAndTheMenuOpensChangePassword() throws Exception {
        ListActivity list = list();
        // The first back press only warns, with a press-again-to-exit toast; the second finishes
        // the screen.
        list.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());

        click(list, R.id.menu);
        // The menu opens a popup whose pop_computer item starts the password change, marked as
        // coming from the list.
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_computer).performClick();
        Intent next = opens(list, ChangeActivity.class);
        assertEquals("7", next.getStringExtra("id"));
        assertEquals("list", next.getStringExtra("from"));
    }

    @Test
    public void rowOpensTheGroupsMembers() throws Exception {
        ListActivity list = list();
        // Clicking position 1 must pass row 1's group, as the getGroup form g2 then shows.
        listView(list).performItemClick(null, 1, 1);
        String groupId = opens(list, CharacterDetailActivity.class).getStringExtra("groupId");

        answers.put("/application/getGroup", "{\"data\":[{\"name\":\"张三\",\"isFinished\":true},{\"name\":\"李四\",\"isFinished\":false}]}");
        CharacterDetailActivity group = open(CharacterDetailActivity.class, "groupId", groupId).get();
        assertEquals("groupId=g2", request("/application/getGroup"));
        until(() -> rows(group) == 2);
        assertEquals("李四", row(group, 1, R.id.item_name).getText());
        assertEquals("已完成", row(group, 0, R.id.item_state).getText());
        assertEquals("未完成", row(group, 1, R.id.item_state).getText());
    }

    /** Taps a row's state, then opens the details screen that it asks for, filled from the server's answer. */
    private <T extends Activity> T details(int position, Class<T> type, String id) throws Exception {
        ListActivity list = list();
        // The tap goes to the state label, not the row; the row's state decides which details
        // screen is started.
        row(list, position, R.id.item_state).performClick();
        answers.put("/application/appDetail", DETAIL);
        // The id extra that the list passed is used to open the details screen, since started
        // activities are not launched.
        T details = open(type, "id", opens(list, type).getStringExtra("id")).get();
        assertEquals("id=" + id, request("/application/appDetail"));
        until(() -> "张三".equals(text(details, R.id.personname)));
        return details;
    }

    @Test
    public void stateOfAFinishedRowShowsItsDetails() throws Exception {
        InfoActivity info = details(1, InfoActivity.class, "13");
        assertEquals("110101199001011234", text(info, R.id.personnumber));
        assertEquals("13800000001", text(info, R.id.personphone));
        assertEquals("个人住房贷款", text(info, R.id.personconnent));
        assertEquals("请本人认证", text(info, R.id.personconment));
    }

    @Test
    public void stateOfAnOpenRowShowsItsDetailsAndStartsTheFaceCheck() throws Exception {
        InfoDetailActivity detail = details(0, InfoDetailActivity.class, "11");
        // The details screen stores the application's own id under "id" and the row's id under
        // "appId". These are the keys that IdentityActivity and SignActivity read later.
        assertEquals("101", detail.getSharedPreferences("id", 0).getString("id", null));
        assertEquals("11", detail.getSharedPreferences("id", 0).getString("appId", null));

        click(detail, R.id.button_identity);
        opens(detail, IdentityActivity.class);
        // Starting the face check also closes the details screen.
        assertTrue(detail.isFinishing());
    }
}
