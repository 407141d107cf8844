/*
 * Stand-in for the framework's browser library, which is not in the tree and which no registry serves: the widgets
 * that the tag libraries' scripts build (new LayoutPanel(...), new SForm(...), new Grid(...), ...), the sheets (RES,
 * Beacon) and the one request helper below. Plain DOM and XMLHttpRequest. jsp/common/head.jspf loads it.
 *
 * The one request helper, sef. Actions are addresses relative to the app root, such as "pwe.do?method=pause"; params
 * is an object of request parameters (may be left out); the session key (sef.key, __usersession_uuid) is added.
 *   sef.url(action, params)            the address of the action with params and the key
 *   sef.run(action, params)            runs the action (a synchronous POST) and answers its text; where the answer is
 *                                      the framework's error page it shows the message and throws; a save logs the
 *                                      page's business scene (sefLogScene, widgets.js)
 *   sef.json(action, params)           sef.run, its answer parsed as JSON
 *   sef.go(action, params)             opens the page that the action forwards to, in this window
 *   sef.res(action, params, onClose)   opens the page as a RES (a dialog); onClose(value) gets the value that the page
 *                                      hands back with getThisJSPSheet().getRES().closeRES(value)
 *   sef.show(text)                     shows an answer on the page
 * A page that go and res open gets the size that the tags lay it out in (_width, _height), unless params name one.
 * RES, the dialog that res opens, is in widgets.js.
 */
var sef = {
	root: "",
	key: "",

	url: function (action, params) {
		var url = this.root + action, p = params || {};
		var query = [];
		for (var name in p)
			if (p[name] !== undefined && p[name] !== null)
				query.push(encodeURIComponent(name) + "=" + encodeURIComponent(p[name]));
		if (this.key && p.__usersession_uuid === undefined)
			query.push("__usersession_uuid=" + encodeURIComponent(this.key));
		return query.length ? url + (url.indexOf("?") < 0 ? "?" : "&") + query.join("&") : url;
	},

	run: function (action, params) {
		var xhr = new XMLHttpRequest();
		var url = this.url(action, params), at = url.indexOf("?");
		xhr.open("POST", at < 0 ? url : url.substring(0, at), false);
		xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		xhr.send(at < 0 ? "" : url.substring(at + 1));
		var text = xhr.responseText;
		if (/<title>Error<\/title>/.test(text) || xhr.status >= 400) {
			var message = text.replace(/<title>.*?<\/title>/, "").replace(/<[^>]*>/g, " ").replace(/\s+/g, " ").trim();
			this.show(message);
			throw new Error(message);
		}
		if (/[?&]method=save/i.test(action))
			sefLogScene(params);
		return text;
	},

	json: function (action, params) {
		return JSON.parse(this.run(action, params));
	},

	go: function (action, params) {
		window.location.href = this.url(action, sefPageParams(params));
	},

	res: function (action, params, onClose) {
		return new RES(this.url(action, sefPageParams(params)), onClose);
	},

	show: function (text) {
		var box = document.getElementById("sef-answer");
		if (!box) {
			box = document.createElement("div");
			box.id = "sef-answer";
			document.body.appendChild(box);
		}
		box.textContent = text;
	}
};

/* params with the size that a page that the tags lay out is given (BodyTag reads _width and _height) */
function sefPageParams(params, width, height) {
	var p = {}, name;
	for (name in params || {})
		p[name] = params[name];
	if (p._width === undefined)
		p._width = Math.max(width || window.innerWidth || 1000, 100);
	if (p._height === undefined)
		p._height = Math.max(height || window.innerHeight || 600, 100);
	return p;
}
