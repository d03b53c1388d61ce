#!/usr/bin/env python3
"""Stand-in for the ad kit's ad server (an ad service, so not rebuilt): a plain HTTP server on
127.0.0.1 that answers the kit's requests from a data file, read again at every request.

    python3 stubs/ad_server.py [data.json] [log dir] [port]

Defaults: stubs/ads.json, target/ad-server, 18080 (the port of src/main/assets/url.properties).
  /offers   the offers JSON ("offers"; a string there is sent as it is)
  /update   the update answer ("update")
  /banner   the banner ad ("banner")
  /push     the push ad ("push")
  /files/N  the bytes of a file to download ("files": {N: text})
  /feedback an error report: its app and message are added to <log dir>/reports.log
Every request's path and query is added to <log dir>/requests.log.
"""
import json, os, sys
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, 'ads.json')
LOGS = sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, '..', 'target', 'ad-server')
PORT = int(sys.argv[3]) if len(sys.argv) > 3 else 18080


def log(name, line):
    with open(os.path.join(LOGS, name), 'a', encoding='utf-8') as f:
        f.write(line + '\n')


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        log('requests.log', self.path)
        with open(DATA, encoding='utf-8') as f:
            data = json.load(f)
        url = urlsplit(self.path)
        name = url.path.strip('/')
        if name == 'feedback':
            query = parse_qs(url.query)
            log('reports.log', '%s %s' % (query.get('app', [''])[0], query.get('message', [''])[0]))
            body = 'ok'
        elif name.startswith('files/') and name[6:] in data.get('files', {}):
            body = data['files'][name[6:]]
        elif name in ('offers', 'update', 'banner', 'push') and name in data:
            body = data[name] if isinstance(data[name], str) else json.dumps(data[name], ensure_ascii=False)
        else:
            self.send_error(404)
            return
        body = body.encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass


if __name__ == '__main__':
    os.makedirs(LOGS, exist_ok=True)
    server = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
    print('ad server stand-in on 127.0.0.1:%d serving %s' % (PORT, DATA), flush=True)
    server.serve_forever()
