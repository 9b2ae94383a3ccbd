// Stand-in for the servers the app talks to (they can't be had here). One HTTPS process on port 443
// serves, by Host header and path, the hosts of the ROW_PROD flavour (webservices/APIconstants.kt):
//   - the class server (DC) REST API on hosts.dc,
//   - the sign-on service (IDAM, a plain stand-in that issues tokens to the users of data.json),
//     the LS and the SnB endpoints on hosts.world,
//   - the asset host (privacy policy JSON) on hosts.assets,
//   - the video SDK's socket.io signalling server on hosts.signalling (signalling.js), the host
//     that /api/token puts in the room token.
// Answers are computed from the request, the server's state (tokens, sign-ins, class state) and
// data.json. Class times are relative to the requesting user's last sign-in (for requests without a
// sign-in token, such as the class-id login of the class link, to the latest sign-in of the class's
// students; the server's start before any). run/ holds the certificate, trust store and hosts file
// made by start.sh, the uploaded logs and server.log.
'use strict';
const fs = require('fs');
const path = require('path');
const https = require('https');
const crypto = require('crypto');

const DIR = __dirname;
const RUN = path.join(DIR, 'run');
const data = JSON.parse(fs.readFileSync(path.join(DIR, 'data.json'), 'utf8'));
const H = data.hosts;
const serverStart = Date.now();

// ---- state ----
const accessTokens = new Map();   // access token -> {user, expires}
const refreshTokens = new Map();  // refresh token -> {user, expires}
const anchors = new Map();        // ssdsRefId -> time of the last sign-in
const privacy = new Map();        // ssdsRefId -> privacyPolicyApprove
const attendance = new Map();     // "activityId/ssdsRefId" -> time the student url was fetched
const classState = new Map();     // class id -> {ended, extendMin, students: {id: {...}}, teacher: {...}, devices}

const random = (n = 24) => crypto.randomBytes(n).toString('hex');
const userBy = (id) => data.users.find((u) => u.ssdsRefId === id || u.userId === id || u.userName === id);
const classById = (id) => data.classes.find((c) => c.id === String(id));
const classByRoom = (roomId) => data.classes.find((c) => c.roomId === roomId);

function stateOf(cls) {
  if (!classState.has(cls.id)) {
    const person = () => ({ joined: false, online: false, expelled: false, camAvailable: true, micAvailable: true, micEnabled: true, micHardMuted: false });
    const students = {};
    cls.students.forEach((s) => { students[s] = person(); });
    classState.set(cls.id, { ended: false, extendMin: 0, students, teacher: person(), devices: {} });
  }
  return classState.get(cls.id);
}

/** Start and end (epoch ms, start on a whole second as the schedule's date format carries no ms). */
function times(cls, user) {
  const signIns = (user ? [user.ssdsRefId] : cls.students).map((id) => anchors.get(id) || 0);
  const anchor = Math.max(...signIns) || serverStart;
  const start = Math.floor((anchor + cls.startsInSec * 1000) / 1000) * 1000;
  return { start, end: start + (cls.durationMin + stateOf(cls).extendMin) * 60000 };
}

/** Session time code as WelcomeScreenHelper reads it: 01/02 wait (more / less than 10 min before the
 * start), 03 joinable (the first 20 min), 04 only for students who joined, 05 over. */
function sessionTimeCode(cls, user, now) {
  const { start, end } = times(cls, user);
  if (stateOf(cls).ended || now >= end) return 'STC05';
  if (now < start - 600000) return 'STC01';
  if (now < start) return 'STC02';
  return now < start + 1200000 ? 'STC03' : 'STC04';
}

const compareVersions = (a, b) => {
  const x = String(a).split('.').map((n) => parseInt(n, 10) || 0);
  const y = String(b).split('.').map((n) => parseInt(n, 10) || 0);
  for (let i = 0; i < Math.max(x.length, y.length); i++) if ((x[i] || 0) !== (y[i] || 0)) return (x[i] || 0) - (y[i] || 0);
  return 0;
};
const SECRET = random();
const hmac = (...parts) => crypto.createHmac('sha256', SECRET).update(parts.join('|')).digest('base64');

function issueTokens(user) {
  const access = random(), refresh = random();
  accessTokens.set(access, { user, expires: Date.now() + data.tokenLifetimeSec * 1000 });
  refreshTokens.set(refresh, { user, expires: Date.now() + data.refreshLifetimeSec * 1000 });
  return { access_token: access, token_type: 'Bearer', expires_in: data.tokenLifetimeSec, refresh_token: refresh };
}

/** undefined: no Authorization header; null: a token that is unknown or expired; else the user. */
function bearer(req) {
  const header = req.headers.authorization;
  if (!header) return undefined;
  const entry = accessTokens.get(header.trim().split(/\s+/).pop());
  return entry && entry.expires > Date.now() ? entry.user : null;
}

// ---- the activity document ----
function activityDocument(cls, user, now) {
  const st = stateOf(cls);
  const { start, end } = times(cls, user);
  const person = (u, extra) => Object.assign({ id: u.ssdsRefId, firstName: u.firstName, lastName: u.lastName }, extra);
  const students = cls.students.map((id) => {
    const s = st.students[id];
    const o = person(userBy(id), {
      role: 'participant', otToken: 'T1==' + Buffer.from(`${cls.otSessionId}:${id}:${hmac('ot', cls.otSessionId, id)}`).toString('base64'),
      userSignature: hmac('signature', cls.id, id), joined: s.joined, expelled: s.expelled, camAvailable: s.camAvailable,
      micAvailable: s.micAvailable, micEnabled: s.micEnabled, micHardMuted: s.micHardMuted, online: s.online,
    });
    if (s.joinedTime) o.joinedTime = s.joinedTime;
    return o;
  });
  const t = st.teacher;
  return {
    id: cls.id, date: String(start), duration: cls.durationMin, classTypeName: cls.classType, unit: { id: cls.unit }, Levels: cls.levels,
    dcAppData: {
      rtcServiceProvider: cls.rtcServiceProvider, lastMsgId: 0, activeScreen: 'avchat',
      teacher: person(userBy(cls.teacher), { joined: t.joined, online: t.online, micAvailable: t.micAvailable, micEnabled: t.micEnabled }),
      students,
      session: {
        timeLeft: String(st.ended ? 0 : Math.max(0, Math.round((end - Math.max(now, start)) / 1000))), ended: st.ended,
        waitTime: String(Math.max(0, Math.round((start - now) / 1000))),
        1: { roomId: cls.roomId }, 2: { otSessionId: cls.otSessionId, otKey: cls.otKey },
      },
      chatData: { publicChat: [], privateChat: {}, notificationCount: Object.fromEntries(cls.students.map((id) => [id, {}])) },
      wbData: { activeBoard: 0, boards: [{ index: 0, type: 'BLANK', annotations: [] }],
        pointer: { annotation: { x: 0, y: 0, ow: 0 }, slideIndex: 0, boardIndex: 0, isActive: false },
        breakouts: { rooms: [], teacherRoom: null, isActive: false, remainingTime: null } },
    },
  };
}

const pad = (n) => String(n).padStart(2, '0');
const gmt = (ms) => { const d = new Date(ms); return `${d.getUTCFullYear()}-${pad(d.getUTCMonth() + 1)}-${pad(d.getUTCDate())}T${pad(d.getUTCHours())}:${pad(d.getUTCMinutes())}:${pad(d.getUTCSeconds())}`; };

/** May the student enter the class now: enrolled, not expelled, not over, from 10 min before the start
 * and, unless already joined, until 20 min after it (LoginFn's "too late"). */
function mayJoin(cls, id, user, now) {
  const s = stateOf(cls).students[id];
  const { start, end } = times(cls, user);
  if (!s || s.expelled || stateOf(cls).ended || now >= end || now < start - 600000) return false;
  return s.joined || now < start + 1200000;
}

// ---- request parsing ----
function body(req) {
  return new Promise((resolve) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => resolve(Buffer.concat(chunks)));
  });
}

function parseBody(req, buf) {
  const type = req.headers['content-type'] || '';
  if (type.includes('application/json')) { try { return JSON.parse(buf.toString('utf8') || '{}'); } catch (e) { return null; } }
  if (type.includes('application/x-www-form-urlencoded')) return Object.fromEntries(new URLSearchParams(buf.toString('utf8')));
  const m = type.match(/multipart\/form-data;.*boundary="?([^";]+)"?/);
  if (!m) return {};
  const parts = {};
  const sep = Buffer.from('--' + m[1]);
  let pos = buf.indexOf(sep);
  while (pos >= 0) {
    const next = buf.indexOf(sep, pos + sep.length);
    if (next < 0) break;
    const part = buf.slice(pos + sep.length + 2, next - 2); // skip CRLF after the boundary and before the next
    const split = part.indexOf('\r\n\r\n');
    const head = part.slice(0, split).toString('utf8');
    const name = (head.match(/name="([^"]*)"/) || [])[1];
    const filename = (head.match(/filename="([^"]*)"/) || [])[1];
    const content = part.slice(split + 4);
    if (name) parts[name] = filename !== undefined ? { filename, content } : content.toString('utf8');
    pos = next;
  }
  return parts;
}

function send(res, status, obj) {
  const text = JSON.stringify(obj);
  console.log(`${new Date().toISOString()} ${res.req.method} ${res.req.headers.host}${res.req.url} ${status}`);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

// ---- routes: [method, host key, path pattern, auth ('required' | 'optional' | none), handler] ----
const routes = [];
const route = (method, host, pattern, auth, handler) => routes.push({ method, host, pattern, auth, handler });

// Sign-on (IDAM)
route('POST', 'world', /^\/iamapi\/api\/connect\/token$/, null, ({ form }) => {
  const user = data.users.find((u) => u.userName.toLowerCase() === String(form.username || '').toLowerCase());
  if (!user || user.password !== form.password) return [401, { error: 'invalid_grant', error_description: 'Invalid username or password' }];
  anchors.set(user.ssdsRefId, Date.now());
  return [200, issueTokens(user)];
});
route('POST', 'world', /^\/iamapi\/api\/connect\/renewtoken$/, null, ({ form }) => {
  const entry = refreshTokens.get(form.refreshToken);
  if (!entry || entry.expires <= Date.now()) return [401, { error: 'invalid_grant', error_description: 'Invalid refresh token' }];
  refreshTokens.delete(form.refreshToken);
  return [200, issueTokens(entry.user)];
});
route('GET', 'world', /^\/iamapi\/api\/connect\/userinfo$/, 'required', ({ user }) =>
  [200, { userId: user.userId, ssdsRefId: user.ssdsRefId, firstName: user.firstName, lastName: user.lastName, userName: user.userName }]);

// LS: privacy policy approval of the signed-in student
const sameUser = (user, id) => user.ssdsRefId === id || user.userId === id;
route('GET', 'world', /^\/api\/v2\/users\/([^/]+)\/state$/, 'required', ({ user, m, query }) => {
  if (!sameUser(user, m[1])) return [403, { status: 403, msg: 'Forbidden' }];
  const state = { privacyPolicyApprove: privacy.has(user.ssdsRefId) ? privacy.get(user.ssdsRefId) : !!user.privacyPolicyApprove };
  const fields = (query.get('fields') || 'privacyPolicyApprove').split(',');
  return [200, Object.fromEntries(fields.filter((f) => f in state).map((f) => [f, state[f]]))];
});
route('POST', 'world', /^\/api\/students\/([^/]+)\/privacyPolicyApprove$/, 'required', ({ user, m, form }) => {
  if (!sameUser(user, m[1])) return [403, { status: 403, msg: 'Forbidden' }];
  privacy.set(user.ssdsRefId, String(form.privacyPolicyApprove) === 'true');
  return [200, { status: 200, msg: 'Privacy policy approval saved', data: { privacyPolicyApprove: privacy.get(user.ssdsRefId) } }];
});

// SnB: the student's link to a scheduled class; fetching it marks the student as attending
route('GET', 'world', /^\/scheduledClass\/([^/]+)\/Student\/Url$/, 'required', ({ user, m }) => {
  const cls = classById(m[1]);
  if (!cls || !cls.students.includes(user.ssdsRefId)) return [404, { status: 404, msg: 'No such class for this student' }];
  attendance.set(`${cls.id}/${user.ssdsRefId}`, Date.now());
  return [200, { status: 200, msg: 'Student url', data: { url: `https://${H.dc}/?userid=${user.ssdsRefId}&activityid=${cls.id}` } }];
});

// Assets
route('GET', 'assets', /^\/policies\/privacy_policy\.json$/, null, () => [200, data.privacyPolicy]);

// Class server (DC). A token is optional (the class-id login of the app has none) but must be valid
// when sent; without one, the ids in the request name the student.
route('GET', 'dc', /^\/api\/data\/validateTime$/, null, ({ now }) => [200, { status: 200, timestamp: now }]);
route('GET', 'dc', /^\/api\/mobile\/fetchVersion\/android\/([^/]+)$/, null, ({ m }) => {
  const version = decodeURIComponent(m[1]);
  return [200, { status: 200, msg: 'Version details', data: {
    forceupdate: compareVersions(version, data.app.minimumVersion) < 0, version: data.app.latestVersion,
    minimumVersion: data.app.minimumVersion, currentVersion: version } }];
});
route('GET', 'dc', /^\/api\/classes\/upcomingClasses\/([^/]+)$/, 'optional', ({ user, m, now }) => {
  if (user && !sameUser(user, m[1])) return [403, { status: 403, msg: 'Forbidden' }];
  const student = user || userBy(m[1]);
  const id = student ? student.ssdsRefId : m[1];
  const elements = data.classes
    .filter((c) => (c.students.includes(id) || c.teacher === id) && now < times(c, user).end)
    .sort((a, b) => times(a, user).start - times(b, user).start)
    .map((c) => ({ classId: c.id, classType: c.classType, duration: c.durationMin, sessionTimeCode: sessionTimeCode(c, user, now),
      startDate: gmt(times(c, user).start), unit: c.unit, categories: c.categories }));
  return [200, { status: 200, msg: 'Status code returned by SnB api', data: { totalItemCount: elements.length, elements } }];
});
route('GET', 'dc', /^\/api\/auth\/validateUser$/, 'optional', ({ user, query, now }) => {
  const cls = classById(query.get('activityId'));
  const id = user ? user.ssdsRefId : query.get('userId');
  const ok = cls && (!user || sameUser(user, query.get('userId'))) && mayJoin(cls, id, user, now);
  return [200, { status: 200, msg: ok ? 'User may join the class' : 'User may not join the class now', data: ok ? 200 : 403 }];
});
route('GET', 'dc', /^\/api\/auth\/check$/, 'optional', ({ query }) => {
  const cls = classById(query.get('activityId'));
  const userId = query.get('userId');
  const s = cls && stateOf(cls).students[userId];
  if (s) s.deviceType = query.get('deviceType');
  return [200, { status: 200, msg: s ? 'Device type saved' : 'No such student in this class',
    data: { activityId: query.get('activityId'), userId, deviceType: query.get('deviceType') } }];
});
route('GET', 'dc', /^\/api\/activity\/([^/]+)$/, 'optional', ({ user, m, now }) => {
  const cls = classById(m[1]);
  if (!cls) return [200, { status: 404, msg: 'ACTIVITY DATA not found', data: {} }];
  return [200, { status: 200, msg: 'ACTIVITY DATA found', data: activityDocument(cls, user, now) }];
});
route('POST', 'dc', /^\/api\/token$/, 'optional', ({ user, json }) => {
  const id = json && json.userData && json.userData.id;
  const cls = json && classByRoom(json.roomId);
  if (!cls || !id || (user && !sameUser(user, id))) return [403, { status: 403, msg: 'Not allowed in this room' }];
  const isTeacher = cls.teacher === id;
  if (!isTeacher && !cls.students.includes(id)) return [403, { status: 403, msg: 'Not allowed in this room' }];
  const token = signalling.issueToken(cls, { id, name: id, role: isTeacher ? 'moderator' : 'participant',
    firstName: json.userData.firstName, lastName: json.userData.lastName });
  return [200, { status: 200, msg: 'Token created', token: { enablexToken: token } }];
});
route('POST', 'dc', /^\/api\/collectDeviceInformation\/([^/]+)$/, 'optional', ({ m, json }) => {
  const cls = classById(m[1]);
  if (!cls || !json) return [404, { status: 404, msg: 'No such class' }];
  stateOf(cls).devices[json.userId] = Object.assign({ receivedAt: Date.now() }, json);
  return [200, { status: 200, msg: 'Device information saved' }];
});
route('POST', 'dc', /^\/api\/logger\/uploadLogFile$/, 'required', ({ form }) => {
  const file = form.file;
  const folder = path.basename(String(form.activityId || ''));
  if (!file || !file.filename || !folder) return [400, { status: 400, msg: 'activityId, userId and file are required' }];
  const dir = path.join(RUN, 'uploads', folder);
  fs.mkdirSync(dir, { recursive: true });
  const name = path.basename(file.filename);
  fs.writeFileSync(path.join(dir, name), file.content);
  return [200, { status: 200, msg: 'Log file uploaded', data: { activityId: folder, userId: form.userId, file: name, size: file.content.length } }];
});

async function handle(req, res) {
  const host = String(req.headers.host || '').replace(/:\d+$/, '').toLowerCase();
  const url = new URL(req.url, `https://${host}`);
  const key = Object.keys(H).find((k) => H[k] === host);
  const r = routes.find((x) => x.method === req.method && x.host === key && x.pattern.test(url.pathname));
  if (!r) return send(res, 404, { status: 404, msg: 'Not found' });
  const buf = await body(req);
  const user = bearer(req);
  if (user === null || (r.auth === 'required' && !user)) return send(res, 401, { status: 401, msg: 'Unauthorized' });
  const parsed = parseBody(req, buf);
  const [status, obj] = r.handler({ user, m: url.pathname.match(r.pattern), query: url.searchParams, now: Date.now(),
    form: parsed || {}, json: parsed });
  send(res, status, obj);
}

// The classroom state the signalling server changes when a student or the teacher enters or leaves
// a room, mutes or is muted, or when the teacher drops everyone (ends the class) or extends it.
function classEvent(roomId, userId, event, value) {
  const cls = classByRoom(roomId);
  if (!cls) return;
  const st = stateOf(cls);
  const p = userId === cls.teacher ? st.teacher : st.students[userId];
  if (event === 'ended') st.ended = true;
  else if (event === 'extend') st.extendMin += value;
  else if (!p) return;
  else if (event === 'online') {
    p.online = value;
    if (value && !p.joined) { p.joined = true; p.joinedTime = Date.now(); }
  } else if (event === 'mic') p.micEnabled = value;
  else if (event === 'hardmute') p.micHardMuted = value;
}

const tls = { key: fs.readFileSync(path.join(RUN, 'key.pem')), cert: fs.readFileSync(path.join(RUN, 'cert.pem')) };
const server = https.createServer(tls, (req, res) => handle(req, res).catch((e) => {
  console.error(e);
  if (!res.headersSent) send(res, 500, { status: 500, msg: String(e.message) });
}));
const signalling = require('./signalling')(server, { data, host: H.signalling, classByRoom, classEvent, runDir: RUN,
  fingerprint: new crypto.X509Certificate(tls.cert).fingerprint256 });
const port = parseInt(process.env.STANDIN_PORT || '443', 10);
server.listen(port, '127.0.0.1', () => console.log(`stand-in servers listening on 127.0.0.1:${port} for ${Object.values(H).join(', ')}`));
