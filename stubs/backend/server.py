#!/usr/bin/env python3
"""Stand-in for the app's backend server, which can't be had: a small working replacement.

It takes the app's requests as an HTTP proxy (full URL in the request line) for both of the app's hosts
and routes them by path: form-encoded POST in, JSON out. Its data comes from seed.json beside it and is
kept in memory while it runs. The face check (/application/actived) is a plain stand-in for the identity
service: it passes a known id with a JPEG whose MD5 matches picControl.
Start: python3 stubs/backend/server.py [port]   (default 8080, on 127.0.0.1)
"""
import base64
import binascii
import hashlib
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8") as seed:
    DATA = json.load(seed)
USERS, APPS = DATA["users"], DATA["applications"]
DEFAULT_PASSWORD = "123456"


def find(items, **wanted):
    return next((i for i in items if all(str(i[k]) == v for k, v in wanted.items())), None)


def decoded(text, magic):
    try:
        data = base64.b64decode(text, validate=True)
    except (binascii.Error, ValueError):
        return None
    return data if data.startswith(magic) else None


def login(form):
    user = find(USERS, username=form.get("username"))
    if user is None:
        return {"resultCode": "0", "msg": "user_not_exist"}
    if user["password"] != form.get("password"):
        return {"resultCode": "0", "msg": "password_error"}
    msg = "is_default" if user["password"] == DEFAULT_PASSWORD else "success"
    return {"resultCode": "1", "msg": msg, "data": {"id": user["id"]}}


def update(form):
    user = find(USERS, id=form.get("id"))
    if user is None or not form.get("password"):
        return 0
    user["password"] = form["password"]
    return 1


def reset(form):
    user = find(USERS, idenCard=form.get("idenCard"), telphone=form.get("telphone"))
    if user is None:
        return {"resultCode": "0"}
    user["password"] = DEFAULT_PASSWORD
    return {"resultCode": "1"}


def application_list(form):
    keys = ("id", "groupId", "createTime", "isFinished", "usage")
    return [{k: a[k] for k in keys} for a in APPS if a["userId"] == form.get("userId")]


def app_detail(form):
    app = find(APPS, id=form.get("id"))
    return {"applicationInfo": app["applicationInfo"], "usage": app["usage"], "comment": app["comment"]} if app else {}


def get_group(form):
    people = [a for a in APPS if a["groupId"] == form.get("groupId")]
    return {"data": [{"name": a["applicationInfo"]["name"], "isFinished": a["isFinished"]} for a in people]}


def actived(form):
    if not any(a["applicationInfo"]["id"] == form.get("id") for a in APPS):
        return {"resultCode": "0", "msg": "unknown id"}
    jpeg = decoded(form.get("PicBase64", ""), b"\xff\xd8")
    if jpeg is None or hashlib.md5(jpeg).hexdigest() != form.get("picControl"):
        return {"resultCode": "1", "msg": "01XX 照片无效，比对未通过"}
    return {"resultCode": "1", "msg": "00XX 比对通过"}


def save_sign(form):
    app = find(APPS, id=form.get("id"))
    if app is None or decoded(form.get("sign", ""), b"\x89PNG") is None:
        return {"resultCode": "0"}
    app["isFinished"] = True
    return {"resultCode": "1"}


ROUTES = {"/app/login": login, "/user/update": update, "/user/reset": reset,
          "/app/applicationList": application_list, "/application/appDetail": app_detail,
          "/application/getGroup": get_group, "/application/actived": actived,
          "/application/saveSign": save_sign, "/app/version": lambda form: DATA["version"]}


class Handler(BaseHTTPRequestHandler):
    def answer(self):
        route = ROUTES.get(urlsplit(self.path).path)
        if route is None:
            self.send_error(404)
            return
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        body = json.dumps(route(form), ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = answer


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler).serve_forever()
