#!/usr/bin/env python3
"""Stand-in for the app's content server (book "39").

A small working replacement written from the app's callers: it answers the API calls the app makes
(multipart or form POSTs) and serves the book's files by GET, from a data folder. It listens on
127.0.0.1 only and keeps each device's state (agreement, child verification, reading position) in
memory while it runs.

    python3 server.py [--port 8093] [--data DIR]
"""
import argparse
import email.parser
import json
import os
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
BOOK_ID = "39"  # the app's one book; episode requests name only the chapter


class Store:
    """The book data from the data folder and the state of each device."""

    def __init__(self, data_dir):
        self.data_dir = data_dir
        self.lock = threading.Lock()
        self.devices = {}

    def device(self, device_id):
        return self.devices.setdefault(device_id, {
            "agreement": "N", "agreement_date": "", "child": False, "read_cid": 0})

    def book(self, bid):
        path = os.path.join(self.data_dir, bid, "book.json")
        if not bid.isdigit() or not os.path.isfile(path):
            return None
        with open(path, encoding="utf-8") as f:
            return json.load(f)

    def episode(self, bid, cid):
        path = os.path.join(self.data_dir, bid, "episodes", cid + ".json")
        if not cid.isdigit() or not os.path.isfile(path):
            return None
        with open(path, encoding="utf-8") as f:
            return json.load(f)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    store = None

    def log_message(self, fmt, *args):
        pass

    def base(self):
        return "http://%s:%d" % self.server.server_address[:2]

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj):
        self.send(200, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def fields(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/"):
            msg = email.parser.BytesParser().parsebytes(
                b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body)
            out = {}
            for part in msg.get_payload() if msg.is_multipart() else []:
                name = part.get_param("name", header="content-disposition")
                if name:
                    out[name] = (part.get_payload(decode=True) or b"").decode(
                        part.get_content_charset() or "utf-8")
            return out
        return {k: v[0] for k, v in urllib.parse.parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}

    # ---- GET: files and the identity-check page -------------------------------------------------
    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        path = urllib.parse.unquote(url.path)
        if path == "/love/agreement/init.php":
            device_id = urllib.parse.parse_qs(url.query).get("device_enc", [""])[0].strip()
            if not device_id:
                return self.send(400, b"device_enc missing", "text/plain")
            with self.store.lock:
                self.store.device(device_id)["child"] = True
            return self.send(200, "<html><body>인증되었습니다.</body></html>".encode("utf-8"), "text/html; charset=utf-8")
        if not path.startswith("/love/files/"):
            return self.send(404, b"not found", "text/plain")
        root = os.path.realpath(os.path.join(self.store.data_dir, "files"))
        target = os.path.realpath(os.path.join(root, path[len("/love/files/"):]))
        if not target.startswith(root + os.sep) or not os.path.isfile(target):
            return self.send(404, b"not found", "text/plain")
        with open(target, "rb") as f:
            self.send(200, f.read(), "application/octet-stream")

    # ---- POST: the API ---------------------------------------------------------------------------
    def do_POST(self):
        api = {
            "/love/api/init.php": self.init,
            "/love/api/agreement_child.php": self.agreement_child,
            "/love/api/agreement.php": self.agreement,
            "/love/api/book_info.php": self.book_info,
            "/love/api/chapter_list.php": self.chapter_list,
            "/love/api/episode.php": self.episode,
            "/love/api/member_leave.php": self.member_leave,
        }.get(urllib.parse.urlsplit(self.path).path)
        if api is None:
            return self.send(404, b"not found", "text/plain")
        f = self.fields()
        device_id = f.get("device_enc", "").strip()
        if api != self.member_leave and not device_id:
            return self.send_json({"rcode": "-100", "rmsg": "device_enc missing"})
        with self.store.lock:
            self.send_json(api(f, device_id))

    def init(self, f, device_id):
        return {"state": "success", "agreement": self.store.device(device_id)["agreement"]}

    def agreement_child(self, f, device_id):
        return {"state": "success" if self.store.device(device_id)["child"] else "fail"}

    def agreement(self, f, device_id):
        d = self.store.device(device_id)
        d["agreement"] = "Y"
        d["agreement_date"] = time.strftime("%Y-%m-%d %H:%M:%S")
        return {"state": "success", "agreement": "Y", "agreement_date": d["agreement_date"]}

    def book_info(self, f, device_id):
        book = self.store.book(f.get("bid", ""))
        if book is None:
            return {"rcode": "-200", "rmsg": "no book"}
        info = dict(book["info"])
        files = "%s/love/files/%s/" % (self.base(), info["bid"])
        for key in ("thumb", "cimg", "snd"):
            if info.get(key):
                info[key] = files + info[key]
        return info

    def chapter_list(self, f, device_id):
        book = self.store.book(f.get("bid", ""))
        if book is None:
            return {"rcode": "-200", "rmsg": "no book"}
        return {"read_cid": str(self.store.device(device_id)["read_cid"]), "chapter": book["chapters"]}

    def episode(self, f, device_id):
        cid = f.get("uid", "")
        book = self.store.book(BOOK_ID)
        ids = [str(c["cid"]) for c in book["chapters"]]
        episode = self.store.episode(BOOK_ID, cid) if cid in ids else None
        if episode is None:
            return {"state": "error"}
        episode.update(bid=BOOK_ID, cid=cid,
                       down_url="%s/love/files/%s/res/" % (self.base(), BOOK_ID),
                       shared_url="%s/love/files/shared/" % self.base())
        d = self.store.device(device_id)
        d["read_cid"] = max(d["read_cid"], int(cid))
        at = ids.index(cid)
        return {"state": "success", "rating": book["chapters"][at].get("rating", 0),
                "nid": ids[at + 1] if at + 1 < len(ids) else "", "episode": episode}

    def member_leave(self, f, device_id):
        parts = f.get("data", "").split(":")
        if len(parts) != 4 or parts[1] not in ("0", "1"):
            return {"state": "error", "type": int(parts[1]) if len(parts) > 1 and parts[1].isdigit() else 0}
        if self.store.devices.pop(parts[0], None) is None:
            return {"state": "fail", "type": int(parts[1])}  # no such member
        return {"state": "success", "type": int(parts[1])}


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8093)
    ap.add_argument("--data", default=os.path.join(HERE, "data"))
    args = ap.parse_args()
    Handler.store = Store(os.path.abspath(args.data))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("content server on http://127.0.0.1:%d (data %s)" % (args.port, Handler.store.data_dir), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
