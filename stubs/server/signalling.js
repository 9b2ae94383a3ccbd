// Stand-in for the video SDK's signalling server and media engine (src/main/java/pelvania/Controller/
// EnxSignaling.java and EnxRoom.java are its client). socket.io 2 (Engine.IO 3, the protocol of the
// socket.io Java client 1.0.x in the build), served only for the signalling host. Rooms are the
// classes' session."1".roomId; /api/token (server.js) issues the room tokens. No media flows: the
// server answers each SDP offer of a publish or subscribe with an ICE-lite answer of its own, so
// the peers of the webrtc stand-in complete their negotiation, and it forwards the room's events:
// users and streams coming and going, active talkers (the published streams of the others mapped
// onto the room's talker slots 1..maxTalkers; slot 11 carries a screen share, 21 a canvas), mutes,
// hard mutes, messages and data, screen share, recording, floor control, locking, dropping,
// breakout rooms, the waiting room, talker counts, stats, advanced options and logs.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const SHARE_SLOT = 11, CANVAS_SLOT = 21;
const random = (n) => crypto.randomBytes(n).toString('hex');
const UNAUTHORISED = { result: '5003', msg: 'Unauthorised Access' };

module.exports = function signalling(server, opts) {
  const cfg = opts.data.room;
  const tokens = new Map();  // tokenId -> {roomId, parent, user, settings, expires}
  const rooms = new Map();   // roomId -> room

  // The media engine's ICE-lite host candidate: a UDP port on the loopback that takes the media.
  const media = require('dgram').createSocket('udp4');
  let mediaPort = 0;
  media.bind(0, '127.0.0.1', () => { mediaPort = media.address().port; });
  media.on('message', () => {});

  const io = require('socket.io')(server, {
    serveClient: false, cookie: false,
    allowRequest: (req, cb) => cb(null, String(req.headers.host || '').replace(/:\d+$/, '').toLowerCase() === opts.host),
  });

  function issueToken(cls, user, parent) {
    const tokenId = random(16);
    const roomId = parent ? parent.roomId : cls.roomId;
    const settings = { mode: cfg.mode, quality: cfg.quality, active_talker: cfg.activeTalker, canvas: cfg.canvas, knock: cfg.knock };
    if (parent) Object.assign(settings, { room_type: 'breakout', knock: false });
    const expires = Date.now() + opts.data.tokenLifetimeSec * 1000;
    tokens.set(tokenId, { roomId, parent: parent && parent.of, user, settings, expires });
    const body = { tokenId, logId: random(8), host: opts.host, secure: true, expires,
      roomMeta: JSON.stringify({ id: roomId, name: parent ? roomId : cls.classType, settings: JSON.stringify(settings) }),
      user: { name: user.name, role: user.role, ref: user.id } };
    return Buffer.from(JSON.stringify(body)).toString('base64');
  }

  function roomFor(t) {
    if (!rooms.has(t.roomId)) {
      rooms.set(t.roomId, { id: t.roomId, parent: t.parent, settings: t.settings, clients: new Map(), streams: new Map(),
        nextStreamId: 1000, locked: false, muted: false, recording: false, streaming: null,
        raisedHands: [], approvedHands: [], pinned: [], breakouts: new Map() });
    }
    return rooms.get(t.roomId);
  }

  const userJson = (c) => ({ clientId: c.id, name: c.name, role: c.role, audioMuted: c.audioMuted || c.hardAudio, videoMuted: c.videoMuted || c.hardVideo });
  const admitted = (room) => [...room.clients.values()].filter((c) => c.admitted);
  const others = (room, c) => admitted(room).filter((o) => o !== c);
  const hand = (c) => ({ clientId: c.id, name: c.name });
  const emitTo = (list, ev, payload) => list.forEach((o) => o.socket.emit(ev, payload));
  const moderators = (room) => admitted(room).filter((o) => o.role === 'moderator');

  function streamJson(s) {
    return { id: Number(s.id), audio: s.audio, video: s.video, data: s.data, screen: s.screen, canvas: s.canvas,
      attributes: s.attributes, minWidth: s.size.minWidth, minHeight: s.size.minHeight, maxWidth: s.size.maxWidth, maxHeight: s.size.maxHeight };
  }

  /** The streams a client subscribes to on entering: the talker, share and canvas slots with active
   * talkers on, else the published streams of the others. */
  function roomStreams(room, c) {
    if (!room.settings.active_talker) return [...room.streams.values()].filter((s) => s.ready && s.clientId !== c.id).map(streamJson);
    const slot = (id, extra) => Object.assign({ id, audio: true, video: true, data: true, screen: false, canvas: false,
      minWidth: 320, minHeight: 180, maxWidth: 1280, maxHeight: 720, attributes: { name: `slot ${id}` } }, extra);
    const slots = [];
    for (let i = 1; i <= cfg.maxTalkers; i++) slots.push(slot(i));
    return slots.concat(slot(SHARE_SLOT, { audio: false, screen: true }), slot(CANVAS_SLOT, { audio: false, canvas: true }));
  }

  /** The others' published camera streams on the talker slots: pinned users first, then those
   * whose audio is on, then the most recently active. */
  function talkersFor(room, c) {
    const owner = (s) => room.clients.get(s.clientId);
    const rank = (s) => [room.pinned.includes(s.clientId) ? 0 : 1, userJson(owner(s)).audioMuted ? 1 : 0, -s.active];
    return [...room.streams.values()]
      .filter((s) => s.ready && !s.screen && !s.canvas && s.clientId !== c.id && owner(s) && owner(s).admitted)
      .sort((a, b) => { const x = rank(a), y = rank(b); return x[0] - y[0] || x[1] - y[1] || x[2] - y[2]; })
      .slice(0, Math.min(c.numTalkers, cfg.maxTalkers))
      .map((s, i) => {
        const o = owner(s);
        return { streamId: String(i + 1), clientId: o.id, name: o.name, mediatype: s.video ? 'audiovideo' : 'audio',
          videoaspectratio: '16:9', videomuted: userJson(o).videoMuted, reason: o.hardVideo ? o.hardVideoBy : '',
          pinned: room.pinned.includes(o.id) };
      });
  }

  function updateTalkers(room) {
    if (!room.settings.active_talker) return;
    admitted(room).forEach((c) => {
      const list = JSON.stringify(talkersFor(room, c));
      if (list !== c.lastTalkers) {
        c.lastTalkers = list;
        c.socket.emit('active-talkers-updated', { activeList: JSON.parse(list) });
      }
    });
  }

  // ---- SDP: the answer of an ICE-lite media engine that receives (publish) or sends (subscribe) ----
  function answer(offer, sending, label) {
    const session = [], sections = [];
    String(offer || '').split(/\r?\n/).filter(Boolean).forEach((l) => {
      if (l.startsWith('m=')) sections.push({ m: l, attrs: [] });
      else (sections.length ? sections[sections.length - 1].attrs : session).push(l);
    });
    const ufrag = random(4), pwd = random(12), media = [];
    const out = ['v=0', `o=- ${Date.now()} 2 IN IP4 127.0.0.1`, 's=-', 't=0 0', 'a=ice-lite'];
    session.filter((l) => l.startsWith('a=group:')).forEach((l) => out.push(l));
    out.push(`a=msid-semantic: WMS ${label}`);
    sections.forEach((sec, index) => {
      const [kind, , proto, ...pts] = sec.m.slice(2).split(' ');
      const maps = sec.attrs.map((a) => a.match(/^a=rtpmap:(\d+) ([^/]+)\//)).filter((x) => x && pts.includes(x[1]));
      const wanted = kind === 'video' ? (cfg.mediaConfiguration === 'default' ? 'VP8' : cfg.mediaConfiguration) : 'opus';
      const chosen = maps.find((x) => x[2].toLowerCase() === wanted.toLowerCase())
        || maps.find((x) => !/^(rtx|red|ulpfec|telephone-event|CN)$/i.test(x[2]));
      const mid = (sec.attrs.find((a) => a.startsWith('a=mid:')) || `a=mid:${index}`).slice(6);
      const offered = (sec.attrs.find((a) => /^a=(sendrecv|sendonly|recvonly|inactive)$/.test(a)) || 'a=sendrecv').slice(2);
      // A publisher's sendrecv offer is answered sendrecv without tracks (its peer sees a "default"
      // remote stream, as from a media server); a subscriber's offer gets this slot's tracks.
      const dir = sending ? (offered === 'sendrecv' || offered === 'recvonly' ? 'sendonly' : 'inactive')
        : ({ sendrecv: 'sendrecv', sendonly: 'recvonly' })[offered] || 'inactive';
      if (!chosen) { out.push(`m=${kind} 0 ${proto} ${pts[0] || 0}`, `a=mid:${mid}`, 'a=inactive'); return; }
      out.push(`m=${kind} 9 ${proto} ${chosen[1]}`, 'c=IN IP4 0.0.0.0');
      if (kind === 'video') out.push(`b=AS:${sending ? cfg.videoBitrateQualityMap[cfg.quality].maxVideoBW : cfg.maxVideoBW}`);
      out.push('a=rtcp:9 IN IP4 0.0.0.0', `a=candidate:1 1 udp 2130706431 127.0.0.1 ${mediaPort} typ host generation 0`,
        `a=ice-ufrag:${ufrag}`, `a=ice-pwd:${pwd}`, `a=fingerprint:sha-256 ${opts.fingerprint}`, 'a=setup:passive', `a=mid:${mid}`, `a=${dir}`);
      if (sec.attrs.includes('a=rtcp-mux')) out.push('a=rtcp-mux');
      sec.attrs.filter((a) => [`a=rtpmap:${chosen[1]} `, `a=fmtp:${chosen[1]} `, `a=rtcp-fb:${chosen[1]} `].some((p) => a.startsWith(p))).forEach((a) => out.push(a));
      if (dir === 'sendonly') {
        const ssrc = crypto.randomBytes(4).readUInt32BE(0);
        out.push(`a=ssrc:${ssrc} cname:${label}`, `a=ssrc:${ssrc} msid:${label} ${label}-${kind}`);
      }
      media.push({ media: kind, codecs: [{ name: chosen[2], payload: chosen[1] }] });
    });
    return { type: 'answer', sdp: out.join('\r\n') + '\r\n', media };
  }

  // A peer is ready (ICE connected) once there is an answer and a candidate of the client, or a
  // second after the answer when the client sends none.
  function ready(c, peer) {
    if (peer.ready || !peer.answered) return;
    peer.ready = true;
    clearTimeout(peer.timer);
    const room = c.room;
    if (peer.publish) {
      c.socket.emit('media_engine_connecting', { streamId: peer.id, msg: { type: 'ready' } });
      const s = room.streams.get(peer.id);
      if (!s) return;
      s.ready = true;
      s.active = Date.now();
      const at = room.settings.active_talker;
      if (s.screen) emitTo(admitted(room), 'shareStarted', { clientId: c.id, name: c.name, streamId: String(at ? SHARE_SLOT : s.id) });
      if (s.canvas) emitTo(admitted(room), 'canvasStarted', { clientId: c.id, name: c.name, canvasType: s.canvasType, streamId: String(at ? CANVAS_SLOT : s.id) });
      if (!at) emitTo(others(room, c), 'onAddStream', streamJson(s));
      updateTalkers(room);
    } else {
      c.socket.emit('media_engine_connecting', { peerId: peer.id, msg: { type: 'ready' } });
    }
  }

  function removeStream(room, s) {
    room.streams.delete(s.id);
    const c = room.clients.get(s.clientId);
    if (c) c.peers.delete(s.id);
    if (!s.ready) return;
    const at = room.settings.active_talker;
    const who = { clientId: s.clientId, name: c ? c.name : '' };
    if (s.screen) emitTo(admitted(room), 'shareStopped', Object.assign(who, { streamId: String(at ? SHARE_SLOT : s.id) }));
    if (s.canvas) emitTo(admitted(room), 'canvasStopped', Object.assign(who, { canvasType: s.canvasType, streamId: String(at ? CANVAS_SLOT : s.id) }));
    if (!at) emitTo(admitted(room).filter((o) => o.id !== s.clientId), 'onRemoveStream', { id: Number(s.id) });
    updateTalkers(room);
  }

  function leave(c) {
    const room = c.room;
    if (!room || !room.clients.has(c.id)) return;
    [...room.streams.values()].filter((s) => s.clientId === c.id).forEach((s) => removeStream(room, s));
    room.clients.delete(c.id);
    room.raisedHands = room.raisedHands.filter((h) => h.clientId !== c.id);
    room.approvedHands = room.approvedHands.filter((h) => h.clientId !== c.id);
    if (c.admitted) {
      emitTo(admitted(room), 'user-disconnected', userJson(c));
      opts.classEvent(room.id, c.userId, 'online', false);
    }
    updateTalkers(room);
    const parent = room.parent && rooms.get(room.parent);
    if (parent) emitTo(admitted(parent), 'breakout-user-disconnected', { clientId: c.id, name: c.name, room_id: room.id });
    if (!room.clients.size) {
      rooms.delete(room.id);
      if (parent) { parent.breakouts.delete(room.id); emitTo(admitted(parent), 'breakout-room-destroyed', { room_id: room.id }); }
    }
  }

  function admit(room, c) {
    c.admitted = true;
    emitTo(others(room, c), 'user-connected', userJson(c));
    opts.classEvent(room.id, c.userId, 'online', true);
    c.lastTalkers = null;
    updateTalkers(room);
  }

  function createBreakout(room, config) {
    const id = `${room.id}-breakout-${room.breakouts.size + 1}`;
    room.breakouts.set(id, { config, created: Date.now() });
    return id;
  }

  function invite(room, c, roomId, clientIds) {
    const list = (clientIds || []).map((id) => room.clients.get(id)).filter(Boolean);
    emitTo(list, 'invite-breakout-room', { room_id: roomId, requestor: c.id, name: c.name });
    return list.length;
  }

  function appendLog(file, line) {
    fs.mkdirSync(path.dirname(file), { recursive: true });
    fs.appendFileSync(file, line + '\n');
  }

  io.on('connection', (socket) => {
    const c = { id: crypto.randomUUID(), socket, peers: new Map(), options: {}, admitted: false, audioMuted: false,
      videoMuted: false, hardAudio: false, hardVideo: false, numTalkers: cfg.maxTalkers, room: null };
    // Each handler gets the arguments without the trailing nulls and the ack (a no-op when none).
    const on = (ev, fn) => socket.on(ev, (...args) => {
      const ack = typeof args[args.length - 1] === 'function' ? args.pop() : () => {};
      while (args.length && args[args.length - 1] == null) args.pop();
      if (ev !== 'token' && !c.room) return ack(null, { result: '5086', msg: 'Room is not connected' });
      try { fn(args, ack, c.room); } catch (e) { console.error(ev, e); ack(null, { result: '1', msg: String(e.message) }); }
    });
    const ok = (ack, extra) => ack(Object.assign({ result: '0', msg: 'Success' }, extra));
    const moderator = (ack, first) => {
      if (c.role === 'moderator') return true;
      first ? ack(UNAUTHORISED) : ack(null, UNAUTHORISED);
      return false;
    };

    on('token', ([t], ack) => {
      const entry = t && tokens.get(t.tokenId);
      if (!entry || entry.expires < Date.now()) return ack({ result: '1161', msg: 'Token validation failed' });
      const room = roomFor(entry);
      if (room.locked && entry.user.role !== 'moderator') return ack({ result: '1182', msg: 'Room is locked' });
      const old = t.oldClientIdForReconnect && room.clients.get(t.oldClientIdForReconnect);
      if (old) { leave(old); old.socket.disconnect(true); }
      Object.assign(c, { room, name: entry.user.name, role: entry.user.role, userId: entry.user.id,
        sdk: { version: t.sdkVersion, hostType: t.hostType, hostVersion: t.hostVersion } });
      (t.advancedOptions || []).forEach((o) => { c.options[o.id] = o.enable; });
      room.clients.set(c.id, c);
      console.log(`${new Date().toISOString()} signalling: ${c.name} (${c.role}) joined ${room.id} as ${c.id}`);
      ok(ack, { msg: 'Token validated', connectedIP: String(socket.handshake.address).replace(/^::ffff:/, '') });
      const waits = room.settings.knock && c.role !== 'moderator';
      socket.emit('room-connected', {
        result: '0', msg: 'Success', id: room.id, clientId: c.id, mode: room.settings.mode,
        user: userJson(c), userList: admitted(room).concat([c]).map(userJson),
        room: { id: room.id, settings: room.settings, videoResolutionRange: cfg.videoResolutionRange, share: cfg.share,
          mute: room.muted, locked: room.locked },
        streams: roomStreams(room, c), subscription: cfg.subscription, maxVideoBW: cfg.maxVideoBW, maxVideoLayers: cfg.maxVideoLayers,
        videoBitrateQualityMap: cfg.videoBitrateQualityMap, mediaConfiguration: cfg.mediaConfiguration, mediaRecord: room.recording,
        raisedHands: room.raisedHands, approvedHands: room.approvedHands,
      });
      if (waits) emitTo(moderators(room), 'user-awaited', { clientId: c.id, name: c.name });
      else admit(room, c);
      if (room.parent) emitTo(admitted(rooms.get(room.parent) || { clients: new Map() }), 'user-joined-breakout-room', { clientId: c.id, name: c.name, room: room.id });
    });

    // ---- publish / subscribe / SDP ----
    on('publish', ([json], ack, room) => {
      if (!c.admitted) return ack({ result: '5086', msg: 'Waiting for the moderator' });
      if (json.screen && [...room.streams.values()].some((s) => s.screen)) return ack({ result: '1171', msg: 'Screen share is already running in the room' });
      if (json.canvas && [...room.streams.values()].some((s) => s.canvas)) return ack({ result: '1171', msg: 'Canvas is already running in the room' });
      if (room.settings.mode === 'lecture' && c.role !== 'moderator' && !json.screen && !json.canvas
        && !room.approvedHands.some((h) => h.clientId === c.id)) return ack({ result: '1703', msg: 'Floor not granted' });
      const id = String(room.nextStreamId++);
      // The SDK sends its "active" flags under audioMuted/videoMuted and reports a starting mute by the
      // mute events after this ack, so a stream starts unmuted here.
      room.streams.set(id, { id, clientId: c.id, audio: !!json.audio, video: !!json.video, data: !!json.data, screen: !!json.screen,
        canvas: !!json.canvas, canvasType: json.canvasType || '', attributes: json.attributes || {}, size: json.videoSize || {}, ready: false, active: 0 });
      c.peers.set(id, { id, publish: true, candidates: [] });
      ok(ack, { id });
    });

    on('subscribe', ([json], ack, room) => {
      const id = String(json.streamId);
      const n = Number(id);
      const exists = room.settings.active_talker ? (n >= 1 && n <= cfg.maxTalkers) || n === SHARE_SLOT || n === CANVAS_SLOT
        : room.streams.has(id) && room.streams.get(id).ready;
      if (!exists) return ack({ result: '1144', msg: 'Stream not found' });
      c.peers.set(id, { id, publish: false, candidates: [], mute: json.muteStream });
      ok(ack);
      socket.emit('media_engine_connecting', { peerId: id, msg: { type: 'initializing' } }); // asks for the offer
    });

    on('signaling_message', ([json], ack) => {
      const id = String(json.streamId);
      const peer = c.peers.get(id);
      const msg = json.msg || {};
      if (!peer) return;
      if (msg.type === 'offer') {
        peer.offer = msg.sdp;
        peer.answered = true;
        const reply = answer(msg.sdp, !peer.publish, peer.publish ? `publish${id}` : `slot${id}`);
        socket.emit('media_engine_connecting', peer.publish ? { streamId: id, msg: reply } : { peerId: id, msg: reply });
        if (peer.candidates.length) setImmediate(() => ready(c, peer));
        else peer.timer = setTimeout(() => ready(c, peer), 1000);
      } else if (msg.type === 'candidate') {
        peer.candidates.push(msg.candidate);
        ack({ result: '0', msg: 'Success' });
        ready(c, peer);
      } else if (msg.type === 'updatestream') {
        peer.config = msg.config;
      }
    });

    on('unpublish', ([streamId], ack, room) => {
      const s = room.streams.get(String(streamId));
      if (!s || s.clientId !== c.id) return ack(null, { result: '1144', msg: 'Stream not found' });
      removeStream(room, s);
      ok(ack);
    });

    // The SDK sends its token here instead of the stream id, so the subscription to end cannot be
    // told; peers end with the client.
    on('unsubscribe', (args, ack) => ok(ack));

    on('sendDataStream', ([json], ack, room) => {
      emitTo(others(room, c), 'onDataStream', { id: json.id, msg: json.msg, clientId: c.id, name: c.name });
    });

    on('sendDataStreamToRoom', ([json], ack, room) => {
      const to = json.broadcast ? others(room, c) : (json.clients || []).map((id) => room.clients.get(id)).filter((o) => o && o.admitted);
      if (!json.broadcast && !to.length) return ack(null, { result: '1185', msg: 'No such recipient in the room' });
      emitTo(to, 'onDataStreamToRoom', { type: json.type, message: json.msg, sender: c.name, senderId: c.id,
        broadcast: !!json.broadcast, receipients: to.map((o) => o.id), createdAt: Date.now() });
      ok(ack, { recipients: to.length });
    });

    // ---- mutes ----
    const selfMute = (ev, key, hardKey, value, classKey) => on(ev, (args, ack, room) => {
      if (!value && (c[hardKey] || (key === 'audioMuted' && room.muted && c.role !== 'moderator'))) {
        return ack({ result: '1172', msg: 'Hard muted by the moderator' });
      }
      c[key] = value;
      if (classKey) opts.classEvent(room.id, c.userId, classKey, !value);
      emitTo(others(room, c), ev, { clientId: c.id, name: c.name });
      ok(ack);
      updateTalkers(room);
    });
    selfMute('user-audio-muted', 'audioMuted', 'hardAudio', true, 'mic');
    selfMute('user-audio-unmuted', 'audioMuted', 'hardAudio', false, 'mic');
    selfMute('user-video-muted', 'videoMuted', 'hardVideo', true);
    selfMute('user-video-unmuted', 'videoMuted', 'hardVideo', false);

    const hardMute = (ev, hardKey, value, softEvent) => on(ev, ([json], ack, room) => {
      if (!moderator(ack, true)) return;
      const target = json && room.clients.get(json.clientId);
      if (!target || !target.admitted) return ack({ result: '1185', msg: 'No such user in the room' });
      target[hardKey] = value;
      if (hardKey === 'hardVideo') target.hardVideoBy = c.name;
      else opts.classEvent(room.id, target.userId, 'hardmute', value);
      target.socket.emit(ev, { result: '0', clientId: target.id, moderatorId: c.id, moderator: c.name, msg: `${ev} by ${c.name}` });
      emitTo(others(room, target).filter((o) => o !== c), softEvent, { clientId: target.id, name: target.name });
      ok(ack, { clientId: target.id });
      updateTalkers(room);
    });
    hardMute('hardmute-user-audio', 'hardAudio', true, 'user-audio-muted');
    hardMute('hardunmute-user-audio', 'hardAudio', false, 'user-audio-unmuted');
    hardMute('hardmute-user-video', 'hardVideo', true, 'user-video-muted');
    hardMute('hardunmute-user-video', 'hardVideo', false, 'user-video-unmuted');

    const roomMute = (ev, value) => on(ev, (args, ack, room) => {
      if (!moderator(ack)) return;
      if (room.muted === value) return ack(null, { result: '1173', msg: value ? 'Room is already muted' : 'Room is not muted' });
      room.muted = value;
      emitTo(others(room, c).filter((o) => o.role !== 'moderator'), ev, { status: value, moderator: c.name, moderatorId: c.id, msg: ev });
      ok(ack);
      updateTalkers(room);
    });
    roomMute('room-muted', true);
    roomMute('room-unmuted', false);

    // ---- recording, streaming, usage, logs ----
    const recording = (ev, value, notice) => on(ev, (args, ack, room) => {
      if (!cfg.subscription.recording) return ack(null, { result: '1170', msg: 'Not supported' });
      if (!moderator(ack)) return;
      if (room.recording === value) return ack(null, { result: '1174', msg: value ? 'Recording is already running' : 'Recording is not running' });
      room.recording = value;
      emitTo(others(room, c), notice, { msg: notice, moderatorId: c.id });
      ok(ack);
    });
    recording('startRecord', true, 'room-record-on');
    recording('stopRecord', false, 'room-record-off');

    const streaming = (ev, start) => on(ev, ([json], ack, room) => {
      if (!moderator(ack)) return;
      if (!!room.streaming === start) return ack(null, { result: '1176', msg: start ? 'Streaming is already running' : 'Streaming is not running' });
      room.streaming = start ? Object.assign({ since: Date.now() }, json) : null;
      emitTo(admitted(room), 'onStreamingNotification', Object.assign({ status: start ? 'started' : 'stopped', moderatorId: c.id }, json));
      ok(ack);
    });
    streaming('startStreaming', true);
    streaming('stopStreaming', false);

    on('startClientUsage', ([json], ack) => { c.usage = { since: Date.now(), json }; ok(ack); });
    on('stopClientUsage', (args, ack) => {
      if (!c.usage) return ack(null, { result: '1177', msg: 'Usage was not started' });
      const seconds = Math.round((Date.now() - c.usage.since) / 1000);
      c.usage = null;
      ok(ack, { duration: seconds });
    });
    on('logClientEvents', ([json], ack) => {
      appendLog(path.join(opts.runDir, 'sdk-events.log'), JSON.stringify({ at: Date.now(), clientId: c.id, event: json }));
      ok(ack);
    });
    on('clientLogPosted', ([logId, text], ack) => {
      appendLog(path.join(opts.runDir, 'sdk-logs', path.basename(String(logId)) + '.txt'), String(text));
      ok(ack, { msg: 'Logs posted' });
    });

    // ---- talkers, stats, options ----
    on('getMaxNumberOfTalker', (args, ack) => ok(ack, { maxTalkers: String(cfg.maxTalkers) }));
    on('getNumberOfTalker', (args, ack) => ok(ack, { numTalkers: String(c.numTalkers) }));
    on('setNumberOfTalker', ([json], ack, room) => {
      const n = parseInt(json.numTalkers, 10);
      if (!(n >= 0 && n <= cfg.maxTalkers)) return ack({ result: '1178', msg: `The number of talkers is 0 to ${cfg.maxTalkers}` });
      c.numTalkers = n;
      ok(ack, { numTalkers: String(n), numAudioTalkers: String(json.numAudioTalkers), numVideoTalkers: String(json.numVideoTalkers) });
      updateTalkers(room);
    });
    on('subscribeStreamStatsForClient', ([json], ack, room) => {
      c.stats = !!json.statsEnabled;
      ack({ status: 'Success', details: c.stats ? 'subscription started' : 'subscription stopped' });
      if (c.stats) {
        const talkers = talkersFor(room, c);
        socket.emit('onStatSubscription', { streamType: 'talker', subscriberStreamId: String(json.streamId),
          stats: [...c.peers.values()].filter((p) => !p.publish).map((p) => ({ streamId: p.id, ready: !!p.ready, config: p.config || null,
            talker: (talkers.find((t) => t.streamId === p.id) || {}).clientId || null })) });
      }
    });
    on('setAdvancedOptions', ([list], ack, room) => {
      const pin = (list || []).find((o) => o.id === 'update-pin-users');
      if (pin) {
        if (c.role !== 'moderator') return ack(Object.assign({ id: pin.id, request: pin.request }, UNAUTHORISED));
        const ids = pin.clientIds || [];
        room.pinned = pin.request === 'add' ? [...new Set(room.pinned.concat(ids))] : room.pinned.filter((id) => !ids.includes(id));
        ack({ id: pin.id, request: pin.request, result: '0', msg: 'Success', clientIds: ids });
        emitTo(admitted(room), 'roomManagementEvents', { id: 'updated-pinned-users', clientIds: room.pinned });
        return updateTalkers(room);
      }
      (list || []).forEach((o) => { c.options[o.id] = o.enable; });
      ack({ id: 'advanced-options', result: '0', msg: 'Success', options: list || [] });
    });
    on('getAdvancedOptions', (args, ack) => ok(ack, { options: Object.entries(c.options).map(([id, enable]) => ({ id, enable })) }));

    // ---- floor control (lecture mode): the SDK sends (clientId, action) ----
    on('processFloorRequest', ([clientId, action], ack, room) => {
      const reply = (result, msg) => ack({ result, msg, request: { id: 'processFloorRequest', params: { action, clientId } },
        raisedHands: room.raisedHands, approvedHands: room.approvedHands });
      const target = room.clients.get(clientId);
      const raised = room.raisedHands.some((h) => h.clientId === clientId);
      const approved = room.approvedHands.some((h) => h.clientId === clientId);
      const drop = (key) => { room[key] = room[key].filter((h) => h.clientId !== clientId); };
      const self = clientId === c.id;
      if (!target) return reply(1185, 'No such user in the room');
      if (action === 'requestFloor' || action === 'cancelFloor' || action === 'finishFloor') {
        if (!self) return reply(5003, 'Unauthorised Access');
        if (action === 'requestFloor') {
          if (raised || approved) return reply(1719, 'Floor already requested');
          room.raisedHands.push(hand(c));
          emitTo(moderators(room), 'floorManagementEvents', Object.assign({ id: 'floorRequested', result: 1701 }, hand(c)));
        } else if (action === 'cancelFloor') {
          if (!raised) return reply(1711, 'No floor request to cancel');
          drop('raisedHands');
          emitTo(moderators(room), 'floorManagementEvents', Object.assign({ id: 'floorCancelled', result: 1707 }, hand(c)));
        } else {
          if (!approved) return reply(1712, 'Floor was not granted');
          drop('approvedHands');
          emitTo(moderators(room), 'floorManagementEvents', Object.assign({ id: 'floorFinished', result: 1713 }, hand(c)));
        }
        return reply(0, 'Success');
      }
      if (c.role !== 'moderator') return reply(5003, 'Unauthorised Access');
      if (action === 'grantFloor') {
        if (!raised) return reply(1710, 'No floor request from this user');
        drop('raisedHands');
        room.approvedHands.push(hand(target));
        target.socket.emit('floorManagementEvents', Object.assign({ id: 'floorGranted', result: 1708, msg: 'Floor granted' }, hand(target)));
      } else if (action === 'denyFloor') {
        if (!raised) return reply(1709, 'No floor request from this user');
        drop('raisedHands');
        target.socket.emit('floorManagementEvents', Object.assign({ id: 'floorDenied', result: 1709, msg: 'Floor denied' }, hand(target)));
      } else if (action === 'releaseFloor') {
        if (!approved) return reply(1712, 'Floor was not granted');
        drop('approvedHands');
        target.socket.emit('floorManagementEvents', Object.assign({ id: 'floorReleased', result: 1712, msg: 'Floor released' }, hand(target)));
        [...room.streams.values()].filter((s) => s.clientId === clientId && !s.screen && !s.canvas).forEach((s) => removeStream(room, s));
      } else return reply(1200, 'Unknown action');
      reply(0, 'Success');
    });

    // ---- room management ----
    on('switchUserRole', ([clientId], ack, room) => {
      if (!moderator(ack)) return;
      const target = room.clients.get(clientId);
      if (!target || !target.admitted || target === c) return ack(null, { result: '1185', msg: 'No such user in the room' });
      c.role = 'participant';
      target.role = 'moderator';
      emitTo(admitted(room), 'userRoleChanged', { moderator: { old: c.id, new: target.id }, raisedHands: room.raisedHands, approvedHands: room.approvedHands });
      ok(ack, { clientId: target.id });
    });
    on('lockRoom', ([lock], ack, room) => {
      if (!moderator(ack, true)) return;
      room.locked = !!lock;
      emitTo(others(room, c), 'roomManagementEvents', { id: room.locked ? 'room-locked' : 'room-unlocked', moderator: c.name, moderatorId: c.id });
      ok(ack);
    });
    on('drop', ([json], ack, room) => {
      if (!moderator(ack, true)) return;
      const targets = json.all ? others(room, c) : (json.clientIds || []).map((id) => room.clients.get(id)).filter(Boolean);
      if (json.all) opts.classEvent(room.id, c.userId, 'ended');
      targets.forEach((t) => {
        t.socket.emit('room-disconnected', { cause: { msg: 'disconnected-by-moderator' }, msg: 'disconnected-by-moderator' });
        leave(t);
        setTimeout(() => t.socket.disconnect(true), 100);
      });
      ok(ack, { clientIds: targets.map((t) => t.id) });
    });
    on('extendConferenceDuration', (args, ack, room) => {
      opts.classEvent(room.id, c.userId, 'extend', cfg.extendMin);
      ok(ack, { extendedTime: cfg.extendMin });
    });
    on('pingBack', (args, ack) => { c.lastPing = Date.now(); ok(ack); });
    on('makeOutboundCall', ([json], ack, room) => {
      if (!cfg.subscription.sip_outbound) return ack({ result: '1170', msg: 'Outbound calls are not in this room\'s subscription' });
      ok(ack, { msg: 'Call initiated', number: json.number });
      socket.emit('dialStateEvents', { status: 'initiated', number: json.number });
      setTimeout(() => socket.emit('dialStateEvents', { status: 'failed', number: json.number, description: 'No telephone gateway on this machine' }), 100);
    });

    // ---- waiting room ----
    on('user-allowed', ([clientId], ack, room) => {
      if (!moderator(ack)) return;
      const t = room.clients.get(clientId);
      if (!t || t.admitted) return ack(null, { result: '1185', msg: 'No such waiting user' });
      t.socket.emit('roomManagementEvents', { id: 'wait-room-disabled', event_type: 'user-allowed' });
      admit(room, t);
      ok(ack, { clientId });
    });
    on('user-denied', ([clientId], ack, room) => {
      if (!moderator(ack)) return;
      const t = room.clients.get(clientId);
      if (!t || t.admitted) return ack(null, { result: '1185', msg: 'No such waiting user' });
      t.socket.emit('room-disconnected', { cause: { msg: 'user-denied' }, msg: 'user-denied' });
      leave(t);
      setTimeout(() => t.socket.disconnect(true), 100);
      ok(ack, { clientId });
    });

    // ---- breakout rooms ----
    on('create-breakout-room', ([config], ack, room) => {
      const rooms = Array.from({ length: Math.max(1, parseInt(config.max_rooms, 10) || 1) }, () => createBreakout(room, config));
      ok(ack, { msg: { rooms } });
    });
    on('create-invite-breakout-room', ([config], ack, room) => {
      const id = createBreakout(room, config);
      ok(ack, { msg: { rooms: [id] }, invited: invite(room, c, id, config.clients || config.clientIds) });
    });
    on('invite-breakout-room', ([json], ack, room) => {
      if (!room.breakouts.has(json.room_id)) return ack(null, { result: '1190', msg: 'No such breakout room' });
      ok(ack, { invited: invite(room, c, json.room_id, json.clients || json.clientIds) });
    });
    on('join-breakout-room', ([json], ack, room) => {
      if (!room.breakouts.has(json.room_id)) return ack(null, 'No such breakout room');
      ack(issueToken(null, { id: c.userId, name: c.name, role: json.role || c.role }, { roomId: json.room_id, of: room.id }));
    });
    const parentMute = (ev, value) => on(ev, ([json], ack) => {
      c.parentMuted = value ? { audio: !!json.audio, video: !!json.video } : null;
      ok(ack, { audio: !!json.audio, video: !!json.video });
    });
    parentMute('muteRoom', true);
    parentMute('unMuteRoom', false);

    socket.on('disconnect', (reason) => {
      if (c.room) console.log(`${new Date().toISOString()} signalling: ${c.name} left ${c.room.id} (${reason})`);
      c.peers.forEach((p) => clearTimeout(p.timer));
      leave(c);
    });
  });

  return { issueToken };
};
