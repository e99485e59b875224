"""Stand-in for the company's portal API (the real one cannot be had here).

Used by the app's runs and tests. Python 3 standard library only; all state
lives in memory and is lost when the process stops.

    python3 stubs/portal_api.py [port]     # default 8765; 0 = a free port

Binds to 127.0.0.1 and prints one line "portal API stand-in on port N".
"""
import json
import os
import secrets
import sys
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


PACKAGES = load("packages.json")
SETTINGS = load("settings.json")

LOCK = threading.Lock()
ACCOUNTS = {}       # user_id -> {user_id, name, email, password, whatsapp, company}
TOKENS = {}         # token -> user_id
ORDERS = {}         # user_id -> [order, ...] (oldest first)
NOTIFICATIONS = {}  # user_id -> [notification, ...] (oldest first)
FCM_TOKENS = {}     # user_id -> fcm token
COUNTERS = {"user": 0, "order": 0}


def text(body, key):
    value = body.get(key)
    return "" if value is None else str(value).strip()


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M")


def refuse(message):
    return {"success": False, "message": message}


def public_user(acc):
    user = {k: acc[k] for k in ("user_id", "name", "email", "whatsapp", "company")}
    user["fcm_token"] = FCM_TOKENS.get(acc["user_id"], "")
    return user


def new_token(uid):
    token = secrets.token_hex(16)
    TOKENS[token] = uid
    return token


def authed(body):
    """The account the body's user_id/token pair belongs to, or None."""
    uid, token = body.get("user_id"), body.get("token")
    if not isinstance(uid, int) or isinstance(uid, bool) or not isinstance(token, str):
        return None
    return ACCOUNTS.get(uid) if TOKENS.get(token) == uid else None


def get_packages(_body):
    return {"success": True, "packages": PACKAGES}


def get_settings(_body):
    keys = ("support_phone", "whatsapp", "brand_name")
    return {"success": True, "settings": {k: SETTINGS.get(k, "") for k in keys}}


def register(body):
    for key in ("name", "email", "password", "whatsapp"):
        if not text(body, key):
            return refuse("الرجاء إدخال جميع البيانات المطلوبة (%s)" % key)
    email = text(body, "email").lower()
    if any(a["email"] == email for a in ACCOUNTS.values()):
        return refuse("البريد الإلكتروني مسجل بالفعل")
    COUNTERS["user"] += 1
    uid = COUNTERS["user"]
    ACCOUNTS[uid] = {"user_id": uid, "name": text(body, "name"), "email": email,
                     "password": str(body.get("password")),
                     "whatsapp": text(body, "whatsapp"), "company": text(body, "company")}
    return {"success": True, "message": "تم إنشاء الحساب بنجاح",
            "token": new_token(uid), "user": public_user(ACCOUNTS[uid])}


def login(body):
    email, password = text(body, "email").lower(), body.get("password")
    for acc in ACCOUNTS.values():
        if acc["email"] == email and acc["password"] == password:
            return {"success": True, "message": "تم تسجيل الدخول بنجاح",
                    "token": new_token(acc["user_id"]), "user": public_user(acc)}
    return refuse("البريد الإلكتروني أو كلمة المرور غير صحيحة")


def create_order(acc, body):
    try:
        package_id = int(body.get("package_id") or 0)
    except (TypeError, ValueError):
        package_id = 0
    if not package_id:
        return refuse("الرجاء اختيار الباقة")
    for key in ("company_name", "business_field", "whatsapp"):
        if not text(body, key):
            return refuse("الرجاء إدخال جميع البيانات المطلوبة (%s)" % key)
    COUNTERS["order"] += 1
    oid = COUNTERS["order"]
    order = {k: v for k, v in body.items() if k not in ("user_id", "token")}
    order.update(id=oid, order_number="TP-%04d" % oid, date=now(),
                 status="new", status_label="طلب جديد")
    ORDERS.setdefault(acc["user_id"], []).append(order)
    NOTIFICATIONS.setdefault(acc["user_id"], []).append({
        "title": "تم استلام طلبك",
        "message": "تم استلام الطلب %s (%s) وسنتواصل معك قريبًا"
                   % (order["order_number"], text(body, "package")),
        "date": order["date"]})
    return {"success": True, "message": "تم إرسال الطلب بنجاح", "order": order}


def list_orders(acc, _body):
    return {"success": True, "orders": ORDERS.get(acc["user_id"], [])[::-1]}


def list_notifications(acc, _body):
    return {"success": True, "notifications": NOTIFICATIONS.get(acc["user_id"], [])[::-1]}


def clear_notifications(acc, _body):
    NOTIFICATIONS[acc["user_id"]] = []
    return {"success": True, "message": "تم حذف جميع الإشعارات"}


def update_profile(acc, body):
    if not text(body, "name"):
        return refuse("الرجاء إدخال الاسم")
    acc.update(name=text(body, "name"), whatsapp=text(body, "whatsapp"),
               company=text(body, "company"))
    return {"success": True, "message": "تم تحديث البيانات بنجاح", "user": public_user(acc)}


def save_fcm_token(acc, body):
    if not text(body, "fcm_token"):
        return refuse("رمز الإشعارات فارغ")
    FCM_TOKENS[acc["user_id"]] = text(body, "fcm_token")
    return {"success": True, "message": "تم حفظ رمز الإشعارات"}


def needs_auth(func):
    def wrapped(body):
        acc = authed(body)
        return func(acc, body) if acc else refuse("جلسة غير صالحة، الرجاء تسجيل الدخول مرة أخرى")
    return wrapped


ROUTES = {  # endpoint -> (HTTP method, handler taking the JSON body)
    "packages": ("GET", get_packages),
    "settings": ("GET", get_settings),
    "register": ("POST", register),
    "login": ("POST", login),
    "create-order": ("POST", needs_auth(create_order)),
    "orders": ("POST", needs_auth(list_orders)),
    "notifications": ("POST", needs_auth(list_notifications)),
    "clear-notifications": ("POST", needs_auth(clear_notifications)),
    "update-profile": ("POST", needs_auth(update_profile)),
    "save-fcm-token": ("POST", needs_auth(save_fcm_token)),
}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, code, payload):
        data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_method(self, method):
        name = self.path.split("?", 1)[0].strip("/")
        if name not in ROUTES:
            return self.reply(404, refuse("Unknown endpoint: " + name))
        wanted, func = ROUTES[name]
        if method != wanted:
            return self.reply(405, refuse("Use %s for %s" % (wanted, name)))
        body = {}
        if method == "POST":
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            try:
                body = json.loads(raw.decode("utf-8"))
            except (UnicodeDecodeError, ValueError):
                body = None
            if not isinstance(body, dict):
                return self.reply(200, refuse("Request body must be a JSON object"))
        with LOCK:
            payload = func(body)
        self.reply(200, payload)

    def do_GET(self):
        self.handle_method("GET")

    def do_POST(self):
        self.handle_method("POST")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("portal API stand-in on port %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
