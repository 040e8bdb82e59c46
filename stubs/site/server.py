"""Stand-in for the news site's JSON API (the real site can't be had here).

Computes every answer the app reads from content.json beside this file and serves the files it
names from files/. Standard library only:  python3 stubs/site/server.py [port]  (default 8580,
the port in BuildConfig.BASEURL).
"""
import datetime
import json
import os
import sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "content.json"), encoding="utf-8") as f:
    CONTENT = json.load(f)


def post(issue, base):
    files = base + "files/"
    if "pdf" in issue:
        attachments = [{"url": files + issue["pdf"], "child": files + issue["thumb"],
                        "mime_type": "application/pdf", "images": {}}]
    else:
        attachments = [{"url": files + page, "child": "", "mime_type": "image/png",
                        "images": {"full": {"url": files + page}}} for page in issue["pages"]]
    return {"id": issue["id"], "title": issue["title"], "url": base + "issue/" + issue["id"],
            "custom_fields": {"date": [issue["date"]], "pdf": ["1" if "pdf" in issue else ""]},
            "attachments": attachments}


def answer(path, query, base):
    """The JSON for one API path, or None where there is none."""
    issues = CONTENT["issues"]
    if path == "/api/gallery/":
        return {"status": "ok", "images": [{"id": str(i + 1), "url": base + "files/" + name}
                                           for i, name in enumerate(CONTENT["gallery"])]}
    if path == "/api/recent_posts/":
        newest = sorted(issues, key=lambda issue: issue["date"], reverse=True)
        return {"status": "ok", "posts": [post(issue, base) for issue in newest]}
    if path == "/api/sections/":
        return {"status": "ok", "sections": CONTENT["sections"]}
    if path == "/api/section_posts/":
        term = next((s for s in CONTENT["sections"] if s["id"] == query.get("id")), "")
        return {"status": "ok", "term": term,
                "posts": [post(issue, base) for issue in issues if term and issue["section"] == term["id"]]}
    if path == "/api/post/":
        found = [post(issue, base) for issue in issues if issue["id"] == query.get("id")]
        return {"status": "ok", "post": found[0]} if found else {"status": "error"}
    if path == "/api/header/":
        widget = '<span class="current-date">%s</span><div class="owner">%s</div>' % (
            datetime.date.today().strftime("%d %B %Y"), CONTENT["owner"])
        return {"status": "ok", "widgets": [{"widget": widget}]}
    if path == "/api/page/":
        content = CONTENT["pages"].get(query.get("slug"))
        return {"status": "ok", "page": {"content": content.replace("{files}", base + "files/")} if content else ""}
    return None


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=HERE, **kwargs)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith("/files/"):
            return super().do_GET()
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        body = answer(url.path, query, "http://%s/" % self.headers["Host"])
        if body is None:
            return self.send_error(404)
        data = json.dumps(body).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8580
    print("site stand-in on http://localhost:%d/" % port, flush=True)
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
