// Stand-in for the app's API server, with the realtime database reads, middleware portal, stream pages and update file it needs (Node 20, built-in modules only).
'use strict';
const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(process.env.DATA || path.join(__dirname, 'data.json'), 'utf8')); // DATA: another data file
const pageTokens = new Set(); // tokens handed out by token pages
const sessions = new Map(); // portal session token -> portal account
const issuedCodes = new Set(); // activation codes handed out by the activation page
const messages = []; // contact messages

// AES/ECB/PKCS5 with the first 16 bytes of SHA-256(secret), Base64 text: the app's SimpleCipher.
const aesKey = (secret) => crypto.createHash('sha256').update(secret, 'utf8').digest().subarray(0, 16);
const encrypt = (text, secret = 'guiapa') => {
  const c = crypto.createCipheriv('aes-128-ecb', aesKey(secret), null);
  return Buffer.concat([c.update(String(text), 'utf8'), c.final()]).toString('base64');
};
const decrypt = (text, secret = 'guiapa') => {
  try {
    const d = crypto.createDecipheriv('aes-128-ecb', aesKey(secret), null);
    return Buffer.concat([d.update(Buffer.from(String(text), 'base64')), d.final()]).toString('utf8');
  } catch (e) {
    return null;
  }
};
const decode = (s) => { try { return decodeURIComponent(s); } catch (e) { return s; } };
const decNum = (s) => Number(decrypt(s));
const hex = (n) => crypto.randomBytes(n).toString('hex');
const md5 = (s) => crypto.createHash('md5').update(s, 'utf8').digest('hex');
const pad = (n) => String(n).padStart(2, '0');
const fmt = (d) => `${pad(d.getDate())}/${pad(d.getMonth() + 1)}/${d.getFullYear()} ${pad(d.getHours())}:${pad(d.getMinutes())}`;

const userById = (id) => data.users.find((u) => u.Usuarioid === Number(id));
const userByIdentity = (ident) => data.users.find((u) => ident != null && u.identidad === ident);
const newUser = (fields) => {
  const id = Math.max(100, ...data.users.map((u) => u.Usuarioid)) + 1;
  const user = { Usuarioid: id, identidad: 'u' + id, usuario: '', correo: '', telefono: '', Contrasena: '',
    EsPremium: 0, FechaFinDonacion: '', favoritos: [], categorias: {}, ...fields };
  data.users.push(user);
  return user;
};
const hidden = (user, cat) => (user && cat.id in user.categorias ? user.categorias[cat.id] : !!cat.locked);
const category = (id) => data.categories.find((c) => c.id === id);

function channelJson(ch, user, base, full) {
  const sub = (v) => (v || '').split('{base}').join(base);
  return {
    Name: ch.name, ChannelID: ch.id, Sinopsis: 'Canal de ' + category(ch.cat).name,
    Cmd: ch.byCode && !full ? '' : encrypt(sub(ch.cmd)), Ureproductor: encrypt('Guiapa/1.0'),
    CategoriaLiveID: ch.cat, Logo: '', Bloqueada: !!ch.blocked, Tipo: ch.type,
    Favorito: !!user && user.favoritos.includes(ch.id), Number: ch.number || 0, Refer: sub(ch.refer),
    Extencion: ch.ext || '', CmdPage: sub(ch.page), Contrasena: ch.pass || '', GuiaID: ch.guide || '', Extras: '',
  };
}
const channelList = (list, user, base) => ({ Data: list.map((ch) => channelJson(ch, user, base, false)) });
const tabla = (rows) => ({ Exito: true, Datos: { Tabla0: rows } });
const serverItems = (list, level) => ({ Data: list.map((x) => ({ IdS: encrypt(x.id), Name: x.name, Nivel: level, Cmd: x.cmd ? encrypt(x.cmd) : '' })) });

// The day's guide of one channel from the current program on; the current one comes first.
function guide(id) {
  const entries = data.guide[id] || [];
  const now = new Date();
  const day = new Date(now.getFullYear(), now.getMonth(), now.getDate());
  const at = (hm) => { const [h, m] = hm.split(':').map(Number); return new Date(day.getFullYear(), day.getMonth(), day.getDate(), h, m); };
  const off = -now.getTimezoneOffset();
  const zone = `UTC${off < 0 ? '-' : '+'}${pad(Math.floor(Math.abs(off) / 60))}:${pad(Math.abs(off) % 60)}`;
  return entries
    .map((e, i) => ({ start: at(e[0]), end: i + 1 < entries.length ? at(entries[i + 1][0]) : new Date(day.getFullYear(), day.getMonth(), day.getDate() + 1), e }))
    .filter((r) => r.end > now)
    .map((r) => ({
      DescripcionProgramacion: r.e[2], TituloProgramacion: r.e[1], FechaInicio: fmt(r.start), FechaFin: fmt(r.end),
      FechaProgramacion: fmt(day).slice(0, 10), FechaActual: fmt(now), ZonaHoraria: zone,
      TiempoEmpezar: Math.max(0, Math.round((r.start - now) / 60000)),
    }));
}

function deviceJson(d, base) {
  const p = data.portals[d.portal];
  const acc = p.accounts.find((a) => a.mac === d.mac) || {};
  return { _id: d._id, mac: d.mac, portal: base + 'portal/' + d.portal + '/load', refer: p.settings.refer.split('{base}').join(base),
    refer2: p.settings.refer2, estatus: d.estatus, token: acc.token || '', device: p.settings.device,
    validaDevice: p.settings.validaDevice, cut_off: p.settings.cut_off, vencimiento: d.vencimiento, deviceOK2: d.estatus === '3' ? '1' : '0' };
}

const api = {
  config: ({ base }) => ['text/plain', encrypt(JSON.stringify({ Data: [data.config] }).split('{base}').join(base), 'patogen')],
  consult: () => ['text/plain', encrypt(data.consultMessage)],
  login: ({ q }) => {
    const name = q.get('user') || '';
    const password = decrypt(q.get('password'));
    let user = data.users.find((u) => [u.usuario, u.correo, u.telefono].includes(name));
    let answer;
    if (q.get('register') === '1') {
      if (user) answer = [0, 'El usuario ya existe'];
      else { user = newUser({ usuario: name, Contrasena: password }); answer = [1, 'Usuario registrado']; }
    } else if (!user) answer = [0, 'Usuario no encontrado'];
    else if (password === null || user.Contrasena !== password) answer = [0, 'Contraseña incorrecta'];
    else answer = [1, 'Bienvenido'];
    return tabla([{ UsuarioFacebookID: answer[0] ? user.identidad : '', Existe: answer[0], Mensaje: answer[1] }]);
  },
  'user/sync': ({ b }) => {
    const ident = decrypt(b.Usuariofacebookid);
    if (ident === null) return { Data: [] };
    const user = userByIdentity(ident) || newUser({ identidad: ident });
    Object.assign(user, { nombre: b.Nombre, correo: b.Correo || user.correo, token: b.Token, dispositivo: b.DeviceName, version: b.Version });
    return { Data: [{ Usuarioid: user.Usuarioid, Contrasena: user.Contrasena, EsPremium: user.EsPremium, FechaFinDonacion: user.FechaFinDonacion }] };
  },
  'user/password': ({ b }) => {
    const user = userById(b.Usuarioid);
    if (!user || user.identidad !== decrypt(b.Usuariofacebookid)) return [403, { Exito: false, Mensaje: 'Usuario no valido' }];
    user.Contrasena = String(b.Contrasena);
    return { Exito: true, Mensaje: 'Contraseña actualizada' };
  },
  contact: ({ b }) => {
    const user = userByIdentity(decrypt(decode(b.Usuariofacebookid || '')));
    messages.push({ usuario: user ? user.Usuarioid : null, asunto: b.Nombre, correo: b.Cmd, mensaje: b.Mensaje });
    return { Exito: true, Mensaje: 'Mensaje recibido', Total: messages.length };
  },
  categories: ({ q }) => {
    const user = userById(q.get('user'));
    return { Data: data.categories.map((c) => ({ CategoriaLiveID: c.id, Categoria: c.name, Bloqueada: hidden(user, c) })) };
  },
  'categories/hide': ({ b }) => {
    const user = userById(decNum(b.UsuarioidS));
    const cat = category(decNum(b.CategoriaLiveidS));
    if (!user || !cat) return [404, { Exito: false, Mensaje: 'No encontrado' }];
    user.categorias[cat.id] = !!b.Bloqueada;
    return { Exito: true, CategoriaLiveID: cat.id, Bloqueada: hidden(user, cat) };
  },
  channels: ({ q, base }) => channelList(data.channels.filter((ch) => ch.cat === Number(q.get('category'))), userById(q.get('user')), base),
  favorites: ({ q, base }) => {
    const user = userById(q.get('user'));
    return channelList(data.channels.filter((ch) => user && user.favoritos.includes(ch.id)), user, base);
  },
  'favorites/toggle': ({ b }) => {
    const user = userById(decNum(b.UsuarioidS));
    const id = decNum(b.ChannelidS);
    if (!user || !data.channels.some((ch) => ch.id === id)) return [404, { Exito: false, Mensaje: 'No encontrado' }];
    const on = !user.favoritos.includes(id);
    user.favoritos = on ? [...user.favoritos, id] : user.favoritos.filter((f) => f !== id);
    return { Exito: true, Favorito: on, Mensaje: on ? 'Canal agregado a favoritos' : 'Canal quitado de favoritos' };
  },
  search: ({ q, base }) => {
    const user = userById(q.get('user'));
    const text = (q.get('q') || '').toLowerCase();
    return channelList(data.channels.filter((ch) => !hidden(user, category(ch.cat)) &&
      (ch.name + ' ' + category(ch.cat).name).toLowerCase().includes(text)), user, base);
  },
  channel: ({ q, base }) => ({ Data: data.channels.filter((ch) => ch.id === decNum(q.get('code'))).map((ch) => channelJson(ch, null, base, true)) }),
  guide: ({ b }) => tabla(guide(b.GuiaID)),
  series: ({ b }) => serverItems(data.series.filter((s) => s.group === decNum(b.IdS)), 1),
  'series/seasons': ({ b }) => serverItems((data.series.find((s) => s.id === decNum(b.IdS)) || { seasons: [] }).seasons, 2),
  'series/episodes': ({ b, base }) => {
    const season = data.series.flatMap((s) => s.seasons).find((t) => t.id === decNum(b.IdS));
    return serverItems((season ? season.episodes : []).map((e) => ({ id: e.id, name: e.name, cmd: e.servers[0].split('{base}').join(base) })), 3);
  },
  servers: ({ b, base }) => {
    const ep = data.series.flatMap((s) => s.seasons).flatMap((t) => t.episodes).find((e) => e.id === decNum(b.IdS));
    return serverItems((ep ? ep.servers : []).map((s, i) => ({ id: i + 1, name: 'Servidor ' + (i + 1), cmd: s.split('{base}').join(base) })), 1);
  },
  portal: ({ q, base }) => {
    const ch = data.channels.find((c) => c.portal && c.number === Number(q.get('number')));
    if (!ch) return [404, { Data: null }];
    const s = data.portals[ch.portal].settings;
    return { Data: { ...s, refer: s.refer.split('{base}').join(base), portal: base + 'portal/' + ch.portal + '/load' } };
  },
  donations: () => tabla(data.donations),
  help: () => tabla(data.help.map((h) => ({ ...h, DescripcionFormato: '<b>' + h.NombreAyuda + '</b><br>' + h.Descripcion }))),
  players: () => ({ Data: data.players.map((p) => ({ Nombre: p })) }),
  devices: ({ b, base }) => {
    const user = userByIdentity(decrypt(b.id));
    return { Data: data.devices.filter((d) => user && d.owner === user.Usuarioid).map((d) => deviceJson(d, base)) };
  },
  'devices/status': ({ b }) => {
    const d = data.devices.find((x) => x._id === b.macid);
    if (!d) return [404, { Exito: false, Mensaje: 'Dispositivo no encontrado' }];
    Object.assign(d, { estatus: String(b.estatus), vencimiento: String(b.vencimiento) });
    return { Exito: true, _id: d._id, estatus: d.estatus, vencimiento: d.vencimiento };
  },
  subscription: ({ base }) => ['text/plain', data.subscription.split('{base}').join(base)],
  activation: ({ b }) => {
    const code = String(b.Codigo);
    const valid = data.activationCodes.includes(code) || issuedCodes.delete(code);
    const user = userById(b.Usuarioid);
    if (valid && user) {
      const end = new Date(Date.now() + 30 * 86400000);
      Object.assign(user, { EsPremium: 1, FechaFinDonacion: fmt(end).slice(0, 10) });
    }
    return { Data: { codigoValido: valid ? 1 : 0 } };
  },
};

// Pages the player reads for channel types 4/5 (embed), 6 (token, key), 7 (segment), 8 (sign) and 101 (qualities).
const pages = {
  embed: (pg, id, { req, base, host }) => {
    if (pg.referer && req.headers.referer !== pg.referer.split('{base}').join(base)) return [403, 'text/html', '<html><body>Acceso denegado</body></html>'];
    const url = (pg.relative ? '//' + host + '/' : base) + 'stream/' + pg.stream;
    return ['text/html', `<html><head><title>${id}</title></head><body><div id="player"></div><script>var player = {source: '${url}'};</script></body></html>`];
  },
  token: () => { const t = hex(16); pageTokens.add(t); return ['text/html', JSON.stringify({ tk: t, fin: 1 })]; },
  key: (pg, id, { q }) => (pageTokens.has(q.get('token')) ? ['text/html', JSON.stringify({ clave: pg.clave, fin: 1 })] : [403, 'text/html', 'Token no valido']),
  segment: (pg, id) => ['text/plain', `Segment(${id}).ts?t={@urlkeytime:1}`],
  sign: () => ['text/html', JSON.stringify({ llave: data.signKey, vence: String(Math.floor(Date.now() / 1000) + 3600) })],
  qualities: (pg, id, { req, base }) => (req.headers['content-type'] !== pg.clave ? [403, { data: [] }]
    : { data: pg.qualities.map((l) => ({ file: `${base}stream/${id}-${l}.m3u8`, label: l, type: 'hls' })) }),
};

function portal(p, { q, req, base }) {
  const action = q.get('action');
  if (action === 'handshake') {
    const mac = decode(((req.headers.cookie || '').match(/mac=([^;]*)/) || [])[1] || '');
    const acc = p.accounts.find((a) => a.mac === mac);
    if (!acc || q.get('token') !== acc.token) return [403, { js: { error: 'Dispositivo no autorizado' } }];
    const t = hex(16);
    sessions.set(t, acc);
    return { js: { token: t } };
  }
  const token = (req.headers.authorization || '').replace('Bearer ', '');
  const acc = sessions.get(token);
  if (!acc) return [401, { js: { error: 'Sesion no valida' } }];
  if (action === 'account') return { js: { mac: acc.mac, status: acc.status, phone: acc.phone } };
  if (action === 'link') {
    if (acc.status !== 1) return [403, { js: { error: 'Cuenta vencida' } }];
    const stream = p.channels[q.get('cmd')];
    return stream ? { js: { cmd: `${base}stream/${stream}?play_token=${token}` } } : [404, { js: { error: 'Canal no encontrado' } }];
  }
  return [400, { js: { error: 'Accion desconocida' } }];
}

function stream(file, { q, url }) {
  if (q.has('s')) {
    const e = Number(q.get('e'));
    if (q.get('s') !== md5(decode(url.pathname) + q.get('e') + data.signKey) || !(e * 1000 > Date.now())) return [403, 'text/plain', 'Firma no valida'];
  }
  const name = path.basename(file).replace(/\.m3u8$/, '');
  return ['application/vnd.apple.mpegurl', `#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n${name}-0.ts\n#EXT-X-ENDLIST\n`];
}

function route(ctx) {
  const p = ctx.url.pathname;
  let m;
  if ((m = p.match(/^\/api\/(.+)$/)) && api[m[1]]) return api[m[1]](ctx);
  if ((m = p.match(/^\/page\/(\w+)\/(\w+)$/)) && pages[m[1]] && data.pages[m[2]]) return pages[m[1]](data.pages[m[2]], m[2], ctx);
  if ((m = p.match(/^\/portal\/(\w+)\/load$/)) && data.portals[m[1]]) return portal(data.portals[m[1]], ctx);
  if ((m = p.match(/^\/stream\/(.+)$/))) return stream(m[1], ctx);
  if ((m = p.match(/^\/db\/(.*?)(\.json)?$/))) {
    const node = m[1].split('/').filter(Boolean).reduce((n, k) => (n == null ? n : n[k]), data.firebase);
    return ['application/json', JSON.stringify(node === undefined ? null : node).split('{base}').join(ctx.base)];
  }
  if (p === '/files/guiapa.apk') return ['application/vnd.android.package-archive', Buffer.from('504b0506' + '00'.repeat(18), 'hex')];
  if (p === '/activacion') {
    const code = String(crypto.randomInt(100000, 1000000));
    issuedCodes.add(code);
    return ['text/html', `<html><body><h1>Código de activación</h1><p>${code}</p></body></html>`];
  }
  return [404, { Exito: false, Mensaje: 'No encontrado' }];
}

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const host = req.headers.host || 'localhost';
    const base = `http://${host}/`;
    const url = new URL(req.url, base);
    const text = Buffer.concat(chunks).toString('utf8');
    let b = {};
    try { b = JSON.parse(text) || {}; } catch (e) { b = Object.fromEntries(new URLSearchParams(text)); }
    let out;
    try { out = route({ req, url, q: url.searchParams, b, base, host }); } catch (e) { out = [500, { Exito: false, Mensaje: String(e) }]; }
    if (!Array.isArray(out)) out = [out];
    const status = typeof out[0] === 'number' ? out.shift() : 200;
    const [type, body] = out.length > 1 ? out : ['application/json', JSON.stringify(out[0])];
    res.writeHead(status, { 'Content-Type': type + (Buffer.isBuffer(body) ? '' : '; charset=utf-8') });
    res.end(body);
    console.log(req.method, req.url, status);
  });
}).listen(Number(process.env.PORT) || 8090, '127.0.0.1', () => console.log('API stand-in on port ' + (Number(process.env.PORT) || 8090)));
