/*
 * Stand-in for the app's backend server, for local runs and for the app's
 * start under Robolectric. Node.js 20 built-ins only, data kept in memory.
 *
 *   node stubs/server/server.js [path/to/settings.json]
 *
 * Settings: stubs/server/settings.json (next to this file) unless a path is given.
 *
 * Replies to /api/ and /customer/api/: HTTP 200 {"code":0,"message":"ok","data":...},
 * errors {"code":<n>,"message":"...","data":null}; unknown path -> HTTP 404, code 404.
 * Encryption: AES-128-CBC, PKCS#7, key/iv = UTF-8 of settings.crypto.key/iv,
 * ciphertext as standard Base64 (padded, one line).
 *
 * API (bodies to /api/ are JSON):
 *   POST /api/blacklist  {uuid,pkgName,channelId,version}
 *        -> {ip, city, risk:"1"|"0", switches:{appDDIsSwitch_city, appDDIsSwitch_city_name,
 *            appDDIsSwitch_pkg, appDDIsSwitch_pkg_name, appDDIsSwitch_IPBlocked,
 *            appDDIsSwitch_IPBlocked_name, appDDIsSwitch_ip, appDDIsSwitch_ip_name}}
 *   POST /api/switch     {aheader:{...}, categoryId, step}
 *        -> {encryptedData: encrypt(JSON of switches["<channelId>/<categoryId>"]
 *            || switches[categoryId] || switches.default)}
 *   POST /api/submit     {uuid,pkgName,channelId,ecpm,ecpmType,errCode,ipRiskData,data,errCodes}
 *        -> {subSwitchOff:"1" if any errCodes is in settings.switchOffCodes else "0"}
 *   POST /api/event      {aheader,pageName,pageTitle,pageUrl,event:{name,params}} -> {}
 *   POST /api/adlog      {aheader,stage,page_name,path,ecpm_type,ad_code,...,timestamp} -> {}
 *   GET  /api/records/<kind>  -> array of recorded bodies; kinds: blacklist, switches,
 *        submits, events, adlogs, tickets, uploads (unknown kind -> [])
 *   GET  /customer/, /customer/index.html, /customer/<file>  -> static files in ./customer
 *   POST /customer/api/session  form: data=encrypt(JSON {pkgName,channelId,version,oaid})
 *        -> the decrypted object; error 400 "解密失败"
 *   POST /customer/api/ticket   form: content, phone, ... -> {ticketId}; error 400 "内容为空"
 *   POST /customer/api/upload   multipart: field "data", file "file"
 *        -> {fileName,mimeType,size}; error 400 "没有文件"
 */
const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const { URL } = require('url');

const settingsPath = process.argv[2] ? path.resolve(process.argv[2]) : path.join(__dirname, 'settings.json');
const settings = JSON.parse(fs.readFileSync(settingsPath, 'utf8'));
const customerDir = path.join(__dirname, 'customer');
const key = Buffer.from(settings.crypto.key, 'utf8');
const iv = Buffer.from(settings.crypto.iv, 'utf8');

const records = { blacklist: [], switches: [], submits: [], events: [], adlogs: [], tickets: [], uploads: [] };
let ticketCount = 0;

function encrypt(text) {
  const c = crypto.createCipheriv('aes-128-cbc', key, iv);
  return Buffer.concat([c.update(text, 'utf8'), c.final()]).toString('base64');
}

function decrypt(b64) {
  const d = crypto.createDecipheriv('aes-128-cbc', key, iv);
  return Buffer.concat([d.update(Buffer.from(b64, 'base64')), d.final()]).toString('utf8');
}

function send(res, status, body, type) {
  res.writeHead(status, { 'Content-Type': type || 'application/json; charset=utf-8' });
  res.end(body);
}
const ok = (res, data) => send(res, 200, JSON.stringify({ code: 0, message: 'ok', data }));
const fail = (res, code, message, status) => send(res, status || 200, JSON.stringify({ code, message, data: null }));

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}

// multipart/form-data -> [{name, fileName, mimeType, data: Buffer}]
function parseMultipart(buf, contentType) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(contentType || '');
  if (!m) return [];
  const delim = Buffer.from('--' + (m[1] || m[2]));
  const parts = [];
  let pos = buf.indexOf(delim);
  while (pos !== -1) {
    const start = pos + delim.length;
    if (buf.slice(start, start + 2).toString() === '--') break;
    const next = buf.indexOf(delim, start);
    if (next === -1) break;
    const part = buf.slice(start + 2, next - 2); // skip CRLF after delimiter and before the next one
    const headEnd = part.indexOf('\r\n\r\n');
    if (headEnd !== -1) {
      const head = part.slice(0, headEnd).toString('utf8');
      const name = /name="([^"]*)"/i.exec(head);
      const file = /filename="([^"]*)"/i.exec(head);
      const type = /content-type:\s*([^\r\n]+)/i.exec(head);
      parts.push({
        name: name ? name[1] : '',
        fileName: file ? file[1] : null,
        mimeType: type ? type[1].trim() : null,
        data: part.slice(headEnd + 4),
      });
    }
    pos = next;
  }
  return parts;
}

function blacklist(body, ip) {
  const bl = settings.blacklist;
  const city = bl.ipCities[ip] || '';
  const risk = bl.riskyIps.includes(ip) ? '1' : '0';
  const pkg = body.pkgName || '';
  return {
    ip, city, risk,
    switches: {
      appDDIsSwitch_city: city && bl.cities.includes(city) ? '1' : '0',
      appDDIsSwitch_city_name: city,
      appDDIsSwitch_pkg: bl.packages.includes(pkg) ? '1' : '0',
      appDDIsSwitch_pkg_name: pkg,
      appDDIsSwitch_IPBlocked: risk,
      appDDIsSwitch_IPBlocked_name: ip,
      appDDIsSwitch_ip: bl.ips.includes(ip) ? '1' : '0',
      appDDIsSwitch_ip_name: ip,
    },
  };
}

function switchFor(body) {
  const channelId = (body.aheader && body.aheader.channelId) || '';
  const s = settings.switches;
  return s[`${channelId}/${body.categoryId}`] || s[body.categoryId] || s.default;
}

const types = { '.html': 'text/html; charset=utf-8', '.js': 'text/javascript', '.css': 'text/css', '.png': 'image/png', '.jpg': 'image/jpeg' };

function serveStatic(res, pathname) {
  const file = path.join(customerDir, decodeURIComponent(pathname.slice(10)) || 'index.html');
  if (!file.startsWith(customerDir + path.sep)) return fail(res, 404, '没有这个路径', 404);
  fs.readFile(file, (err, data) => {
    if (err) return fail(res, 404, '没有这个路径', 404);
    send(res, 200, data, types[path.extname(file)] || 'application/octet-stream');
  });
}

async function handle(req, res, url, ip) {
  const p = url.pathname;
  if (req.method === 'GET') {
    if (p.startsWith('/api/records/')) return ok(res, records[p.slice('/api/records/'.length)] || []);
    if (p.startsWith('/customer/') && !p.startsWith('/customer/api/')) return serveStatic(res, p);
    return fail(res, 404, '没有这个路径', 404);
  }
  if (req.method !== 'POST') return fail(res, 404, '没有这个路径', 404);

  const raw = await readBody(req);
  if (p.startsWith('/api/')) {
    let body;
    try { body = JSON.parse(raw.toString('utf8') || '{}'); } catch (e) { return fail(res, 400, 'JSON 格式错误'); }
    switch (p) {
      case '/api/blacklist': records.blacklist.push(body); return ok(res, blacklist(body, ip));
      case '/api/switch': records.switches.push(body); return ok(res, { encryptedData: encrypt(JSON.stringify(switchFor(body))) });
      case '/api/submit': {
        records.submits.push(body);
        const off = (body.errCodes || []).some((c) => settings.switchOffCodes.includes(String(c)));
        return ok(res, { subSwitchOff: off ? '1' : '0' });
      }
      case '/api/event': records.events.push(body); return ok(res, {});
      case '/api/adlog': records.adlogs.push(body); return ok(res, {});
    }
  }
  if (p === '/customer/api/session') {
    const data = new URLSearchParams(raw.toString('utf8')).get('data') || '';
    try { return ok(res, JSON.parse(decrypt(data))); } catch (e) { return fail(res, 400, '解密失败'); }
  }
  if (p === '/customer/api/ticket') {
    const fields = Object.fromEntries(new URLSearchParams(raw.toString('utf8')));
    if (!(fields.content || '').trim()) return fail(res, 400, '内容为空');
    records.tickets.push(fields);
    return ok(res, { ticketId: ++ticketCount });
  }
  if (p === '/customer/api/upload') {
    const parts = parseMultipart(raw, req.headers['content-type']);
    const file = parts.find((x) => x.name === 'file' && x.fileName !== null);
    if (!file) return fail(res, 400, '没有文件');
    const dataPart = parts.find((x) => x.name === 'data');
    const info = { fileName: file.fileName, mimeType: file.mimeType || 'application/octet-stream', size: file.data.length };
    records.uploads.push({ data: dataPart ? dataPart.data.toString('utf8') : null, ...info });
    return ok(res, info);
  }
  fail(res, 404, '没有这个路径', 404);
}

http.createServer((req, res) => {
  const ip = (req.socket.remoteAddress || '').replace(/^::ffff:/, '');
  const url = new URL(req.url, 'http://localhost');
  res.on('finish', () => console.log(`${new Date().toISOString()} ${ip} ${req.method} ${req.url} ${res.statusCode}`));
  handle(req, res, url, ip).catch((e) => { console.error(e); fail(res, 500, '服务器错误', 500); });
}).listen(settings.port, settings.host, () => {
  console.log(`stub server on http://${settings.host}:${settings.port} (settings: ${settingsPath})`);
});
