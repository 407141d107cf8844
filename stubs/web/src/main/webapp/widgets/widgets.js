/*
 * Stand-in for the framework's browser library (its widgets), which is not in the tree and which no registry serves.
 * Plain DOM and the request helper sef (sef.js); jsp/common/head.jspf loads both. Every constructor that the tag
 * libraries' scripts call exists: new X(json, child, ...) keeps its JSON, finds its element by json.domID, registers
 * under json.name for getObject(name) (grid columns do not) and keeps its children. What they do, and no more:
 *   all         getName() getElement() getChildren() getParent() show() hide() isHidden() doActionAfterInit()
 *   inputs      getValue() setValue(v) setReadonly(b) check() (false, and marked, when required and empty); a
 *               dropdown shows its codes in a <select>; a LOV input opens its lovUrl as a RES (its button or a double
 *               click) and fills the form from the row handed back by fillMapping ("field:column,...")
 *   forms       getValue(name) setValue(name, v) getValues() setValues(values) clear() check()
 *               fill(action, params): runs the page's fill action (it answers a session key), then fills the form
 *               from the DataStore its dataSource names, through sform.do / mform.do / muiform.do
 *   buttons     a click runs the JSON's onclick; a functionId the user lacks (menubar.do?method=hasFunction and its m
 *               and mui twins) hides the button; enable() disable() click()
 *   grids       the rows of the grid's store (sgrid.do / mgrid.do / muilistview.do with its session id) in a table,
 *               a page at a time when pageMode; rows are numbered from 1: getCurrentRow() setCurrentRow(n)
 *               getRowData(n) getCellValue(n, col) setCellValue(n, col, v) getRowCount() getAllData()
 *               getSelectedRowData() getSelectedRowCount() isRowSelected(n) selectRow(n) unselectRow(n) selectAll()
 *               unselectAll() appendRow() insertRow(n) deleteRow(n) clear() refresh() page(n)
 *               fill(action, params): as a form's, through fillSGridData / fillMGridData / fillListviewData;
 *               editable text, checkbox and dropdown cells write back; button and hyperlink columns act on their row;
 *               the menu items the JSON switches on (and the grid's and its columns' pop menus) are links under
 *               the table; each opens its sgrid.do page as a RES and reads the rows again when it closes (the export
 *               then posts exportGridData, the column order shows the columns in their new order)
 *   tabs        switchTo(name) getCurrentPage(); a TabPage's open(action, params) shows it (without its onclick)
 *               and loads a page into its iframe
 *   sheets      SheetContainer.open(action, params) / close(); getThisJSPSheet().getRES() / getBeacon() (null where
 *               the page was not opened so); getRES().closeRES(value) hands value to the opener's onClose
 *   trees       SmartTree: nodes from smarttree.do; a click expands a node and opens its url in the tree's
 *               leafSheetContainer (else in this window); getCurrentNode(). MultiSelectTree: fill(action, params)
 *               through multiselecttree.do, getCheckedValues()
 *   others      AxisChart / PieChart: a table of chartOpt's series. OfficeViewer: a link to its file (fill through
 *               officeviewer.do). MultiFileUpload: a file input posted to its action. SPrinter: a preview of what it
 *               prints (fill through sprinter.do), print(); bizSceneRestorePrint() prints the page's printer
 *   scene log   a save run through sef.run on a task's page logs the page's business scene (sefLogScene)
 */
var sefObjects = {};

function getObject(name) {
	return sefObjects.hasOwnProperty(name) ? sefObjects[name] : null;
}

/* runs a handler from the JSON: a function name (called with args) or a piece of script */
function sefCall(code, self, args) {
	if (!code)
		return undefined;
	if (typeof code === "function")
		return code.apply(self, args || []);
	var f = /^[\w$.]+$/.test(code) ? code.split(".").reduce(function (o, k) { return o == null ? o : o[k]; }, window) : null;
	try {
		return typeof f === "function" ? f.apply(self, args || []) : new Function(code).apply(self);
	} catch (e) {
		sef.show(e.message);
		throw e;
	}
}

/* the iframe in parent (made where there is none) showing url */
function sefIframe(parent, url) {
	var frame = parent.querySelector("iframe");
	if (!frame) {
		frame = document.createElement("iframe");
		parent.appendChild(frame);
	}
	frame.style.width = "100%";
	frame.style.height = Math.max(parent.clientHeight, 400) + "px";
	frame.style.display = "";
	frame.src = url;
	return frame;
}

/* the map that a LOV page hands back (LovBodyTagImpl's script fills one with the chosen row) */
function HashMap() {
	this.map = {};
}
HashMap.prototype = {
	put: function (key, value) { this.map[key] = value; },
	get: function (key) { return this.map.hasOwnProperty(key) ? this.map[key] : null; },
	containsKey: function (key) { return this.map.hasOwnProperty(key); },
	remove: function (key) { delete this.map[key]; },
	keys: function () { return Object.keys(this.map); },
	values: function () { var m = this.map; return Object.keys(m).map(function (k) { return m[k]; }); },
	size: function () { return Object.keys(this.map).length; }
};

/* where the tags' scripts report a caught error (LovBodyTagImpl) */
var Exception = {
	handler: function (message, e) {
		sef.show(message + (e && e.message ? ": " + e.message : ""));
	}
};

/* ---------------------------------------------------------------- the base of every widget */
function SefWidget() {
}
SefWidget.prototype = {
	register: true,
	init: function (args) {
		var first = args[0];
		var hasJson = first && typeof first === "object" && !(first instanceof SefWidget);
		this.json = hasJson ? first : {};
		this.name = this.json.name;
		this.domID = this.json.domID;
		this.children = [];
		for (var i = hasJson ? 1 : 0; i < args.length; i++)
			if (args[i] instanceof SefWidget) {
				args[i].parent = this;
				this.children.push(args[i]);
			}
		if (this.register && this.name)
			sefObjects[this.name] = this;
		this.build();
	},
	build: function () {
	},
	getName: function () { return this.name; },
	getElement: function () { return this.domID ? document.getElementById(this.domID) : null; },
	getChildren: function () { return this.children; },
	getParent: function () { return this.parent || null; },
	show: function () { var e = this.getElement(); if (e) e.style.display = ""; },
	hide: function () { var e = this.getElement(); if (e) e.style.display = "none"; },
	isHidden: function () { var e = this.getElement(); return e ? e.style.display === "none" : !!this.json.hidden; },
	doActionAfterInit: function () {
	},
	/* every widget below this one, depth first */
	descendants: function (list) {
		list = list || [];
		for (var i = 0; i < this.children.length; i++) {
			list.push(this.children[i]);
			this.children[i].descendants(list);
		}
		return list;
	},
	/* the element's text (labels, titles) */
	getValue: function () { return this.json.value === undefined ? null : this.json.value; },
	setValue: function (value) {
		this.json.value = value;
		var e = this.getElement();
		if (e)
			e.textContent = value == null ? "" : value;
	}
};

/* defines the constructors named in names (separated by spaces) on a common kind of base with methods; answers
   that kind (for instanceof and for further kinds) */
function sefDefine(names, base, methods) {
	var kind = function () {
	};
	kind.prototype = Object.create(base.prototype);
	for (var m in methods || {})
		kind.prototype[m] = methods[m];
	names.split(/\s+/).forEach(function (name) {
		var C = function () { this.init(arguments); };
		C.prototype = Object.create(kind.prototype);
		C.prototype.constructor = C;
		C.prototype.className = name;
		window[name] = C;
	});
	return kind;
}

/* ---------------------------------------------------------------- layout and plain elements */
sefDefine("LayoutPanel FieldSet LaneContainer Segment SegmentTitle SegmentMessage " +
	"SegmentBlank SegmentNextLine SCell SBlank SNextLine SFormTitle SCollapsibleBlockTitle SLabel SButtons TitleButtons " +
	"LinkButtonGroup Diy SDockBarItem MCell MLabel MFormTitle MButtons MTitleButtons MUIPanel MUIListPanel " +
	"MUIListTabula MUIResTitle MUIDiy MUIHLine MUILine MUILabel MUIFormTitle MUIBlankRow MUIButtonGroup MUIBadgeGroup " +
	"MUIBadgeTitle MUILattice MUILatticeGroup MUILatticeTitle MUIMFrame MUTPButtonsContainer MUTPButtons " +
	"MUISuffix ListTitle Businesslist BTList Worklist NormalItem WarnItem ExceedItem FinishedItem BTItem", SefWidget);

/* a dock bar: its items as links, each opening its url in the bar's sheet container */
sefDefine("SDockBar", SefWidget, {
	doActionAfterInit: function () {
		var self = this, e = this.getElement();
		this.children.forEach(function (item) {
			var a = document.createElement("a");
			a.href = "###";
			a.textContent = item.json.title || item.name;
			a.onclick = function () { self.select(item.name); return false; };
			e.appendChild(a);
			e.appendChild(document.createTextNode(" "));
		});
	},
	select: function (name) {
		var item = this.children.filter(function (i) { return i.name === name; })[0], sheet = getObject(this.json.barSheetContainer);
		if (!item)
			return;
		if (this.current && this.current !== item)
			sefCall(this.current.json.onUnSelect, this.current);
		this.current = item;
		if (item.json.url && sheet)
			sheet.open(item.json.url);
		sefCall(item.json.onSelect, item);
	}
});

/* a collapsible block shows and hides its rows */
sefDefine("SCollapsibleBlock", SefWidget, {
	collapse: function () { this.children.forEach(function (c) { c.hide(); }); sefCall(this.json.onCollapse, this); },
	expand: function () { this.children.forEach(function (c) { c.show(); }); sefCall(this.json.onExpand, this); }
});

/* ---------------------------------------------------------------- sheets: pages in an iframe */
var SefSheet = sefDefine("SheetContainer MUISheetContainer", SefWidget, {
	/* opens the page that action forwards to in this sheet's iframe; the page's getBeacon() answers this sheet */
	open: function (action, params) {
		var e = this.getElement();
		var frame = sefIframe(e, sef.url(action, sefPageParams(params, e.clientWidth, e.clientHeight)));
		frame.sefBeacon = new Beacon(this, frame);
		return frame;
	},
	close: function () {
		var frame = this.getElement().querySelector("iframe");
		if (frame)
			frame.parentNode.removeChild(frame);
	}
});

/* the link between a page and the sheet it is shown in */
function Beacon(sheet, frame) {
	this.sheet = sheet;
	this.frame = frame;
}
Beacon.prototype = {
	setCloseButtonAction: function (fnName) { this.closeAction = fnName; },
	getSheet: function () { return this.sheet; },
	close: function () { this.sheet.close(); }
};

/* a page opened as a dialog; onClose gets what the page hands back with closeRES(value) */
function RES(url, onClose) {
	var self = this;
	this.onClose = onClose;
	this.box = document.createElement("div");
	this.box.className = "sef-res";
	var close = document.createElement("a");
	close.href = "###";
	close.className = "sef-res-close";
	close.textContent = "×";
	close.onclick = function () {
		var win = self.frame.contentWindow;
		if (self.closeAction && win && typeof win[self.closeAction] === "function")
			win[self.closeAction]();
		else
			self.closeRES();
		return false;
	};
	this.box.appendChild(close);
	document.body.appendChild(this.box);
	this.frame = document.createElement("iframe");
	this.frame.sefRES = this;
	this.frame.style.width = "100%";
	this.frame.style.height = "500px";
	this.box.appendChild(this.frame);
	this.frame.src = url;
}
RES.prototype = {
	setCloseButtonAction: function (fnName) { this.closeAction = fnName; },
	closeRES: function (value) {
		if (this.box.parentNode)
			this.box.parentNode.removeChild(this.box);
		if (this.onClose)
			this.onClose(value === undefined ? null : value);
	}
};

function getThisJSPSheet() {
	var frame = null;
	try {
		frame = window.frameElement;
	} catch (e) {
	}
	return {
		getRES: function () { return frame && frame.sefRES || null; },
		getBeacon: function () { return frame && frame.sefBeacon || null; }
	};
}

function getRES() {
	return getThisJSPSheet().getRES();
}

function getBeacon() {
	return getThisJSPSheet().getBeacon();
}

/* ---------------------------------------------------------------- tabs */
sefDefine("Tab ExtTab", SefWidget, {
	build: function () {
		var self = this;
		this.children.forEach(function (page) {
			var head = document.getElementById("tab_" + page.name);
			if (head)
				(head.parentNode || head).onclick = function () { self.switchTo(page.name); };
		});
	},
	doActionAfterInit: function () {
		var pages = this.children.filter(function (p) { return !p.json.hidden; });
		var first = pages.filter(function (p) { return String(p.json.defaultDisplay) === "true"; })[0] || pages[0];
		if (first)
			this.switchTo(first.name);
	},
	/* shows the page name (and runs its onclick, unless quiet), hides the others */
	switchTo: function (name, quiet) {
		if (this.current === name)
			return;
		var shown = null;
		this.current = name;
		this.children.forEach(function (page) {
			var head = document.getElementById("tab_" + page.name);
			if (head)
				head.parentNode.className = head.parentNode.className.replace(/\s*\bactive\b/g, "") + (page.name === name ? " active" : "");
			page.name === name ? page.show() : page.hide();
			if (page.name === name)
				shown = page;
		});
		if (shown && !quiet)
			sefCall(shown.json.onclick, shown);
	},
	getCurrentPage: function () { var c = this.current; return this.children.filter(function (p) { return p.name === c; })[0] || null; }
});

/* a tab page is a sheet: open(action, params) shows it and loads the page into its iframe */
sefDefine("TabPage", SefSheet, {
	build: function () {
		var frame = this.getElement() && this.getElement().querySelector("iframe");
		if (frame && !frame.getAttribute("src"))
			frame.style.display = "none";
	},
	/* shows this page without running its onclick (which may call open) */
	open: function (action, params) {
		this.getParent() && this.getParent().switchTo ? this.getParent().switchTo(this.name, true) : this.show();
		return SefSheet.prototype.open.call(this, action, params);
	}
});

/* ---------------------------------------------------------------- form inputs */
var SefInput = sefDefine("STextInput SPassword SMultiLineText SFileSelector SCheckbox SRadio SCheckboxList SDropdown " +
	"SMultiSelect SDropdownGrid MTextInput MMultiLineText MCheckbox MRadio MCheckboxList MDropdown MMultiSelect " +
	"MUIStringBox MUIPassword MUINumberBox MUIMultiLineBox MUIDateBox MUICheckbox MUIRadio MUISwitch MUISingleDropdown " +
	"MUIMultiDropdown", SefWidget, {
	build: function () {
		var self = this, json = this.json, codes = json.codeArray;
		var inputs = this.inputs();
		if (codes && inputs.length === 1 && inputs[0].type === "text") {
			// a dropdown: its codes in a plain <select>, the text input keeps the value
			var select = document.createElement("select");
			select.multiple = /MultiSelect|MultiDropdown/.test(this.className);
			select.onchange = function () {
				inputs[0].value = Array.prototype.filter.call(select.options, function (o) { return o.selected && o.value; })
					.map(function (o) { return o.value; }).join(",");
				self.changed();
				sefCall(json.onchange, self);
			};
			inputs[0].style.display = "none";
			inputs[0].parentNode.insertBefore(select, inputs[0].nextSibling);
			this.select = select;
			this.setCodes(codes);
		}
		if (!this.select)
			inputs.forEach(function (input) { input.addEventListener("change", function () { self.changed(); }); });
		["click", "change", "blur", "focus", "dblclick", "keydown"].forEach(function (type) {
			if (json["on" + type] && !(type === "change" && self.select))
				inputs.forEach(function (input) { input.addEventListener(type, function () { sefCall(json["on" + type], self); }); });
		});
		if (json.value !== undefined && json.value !== null)
			this.setValue(json.value);
		if (json.readonly)
			this.setReadonly(true);
		if (json.lovUrl)
			this.buildLov();
	},
	/* a dropdown's codes ([{code: content}, ...]) */
	setCodes: function (codes) {
		var select = this.select;
		select.options.length = 0;
		select.add(new Option("", ""));
		codes.forEach(function (code) {
			for (var key in code)
				select.add(new Option(code[key], key));
		});
	},
	/* tells the dropdowns that cascade from this one (cascadeDependOnTagName) its new value */
	changed: function () {
		var value = this.getValue();
		(this.dependents || []).forEach(function (d) {
			d.setCodes((d.json.cascadeCodeMap || {})[value] || []);
			d.setValue("");
			d.changed();
		});
	},
	/* the inputs that carry this widget's value */
	inputs: function () {
		var e = this.getElement(), name = this.name;
		if (!e)
			return [];
		var all = e.matches && e.matches("input,textarea,select") ? [e] : Array.prototype.slice.call(e.querySelectorAll("input,textarea,select"));
		var named = all.filter(function (i) { return i.name === name; });
		return named.length ? named : all.filter(function (i) { return !i.name; }).slice(0, 1);
	},
	getValue: function () {
		var inputs = this.inputs();
		if (!inputs.length)
			return this.json.value === undefined ? null : this.json.value;
		if (inputs[0].type === "checkbox" && inputs.length === 1 && !this.json.codeArray)
			return inputs[0].checked ? "1" : "0";
		if (inputs[0].type === "checkbox" || inputs[0].type === "radio")
			return inputs.filter(function (i) { return i.checked; }).map(function (i) { return i.value; }).join(",");
		return inputs[0].value;
	},
	setValue: function (value) {
		var v = value === null || value === undefined ? "" : String(value), inputs = this.inputs();
		this.json.value = value;
		if (inputs.length && inputs[0].type === "checkbox" && inputs.length === 1 && !this.json.codeArray)
			inputs[0].checked = v === "1" || v === "true";
		else if (inputs.length && (inputs[0].type === "checkbox" || inputs[0].type === "radio")) {
			var values = v.split(",");
			inputs.forEach(function (i) { i.checked = values.indexOf(i.value) >= 0; });
		} else if (inputs.length)
			inputs[0].value = v;
		if (this.select) {
			var selected = v.split(",");
			Array.prototype.forEach.call(this.select.options, function (o) { o.selected = selected.indexOf(o.value) >= 0 && o.value !== ""; });
		}
	},
	setReadonly: function (readonly) {
		this.inputs().forEach(function (i) {
			if (i.type === "checkbox" || i.type === "radio" || i.type === "file")
				i.disabled = readonly;
			else
				i.readOnly = readonly;
		});
		if (this.select)
			this.select.disabled = readonly;
	},
	setRequired: function (required) { this.json.required = required; },
	/* false, and the widget marked invalid, when it is required and empty */
	check: function () {
		var e = this.getElement(), empty = this.json.required && (this.getValue() === "" || this.getValue() === null);
		if (e) {
			e.setAttribute("data-invalid", empty ? "true" : "false");
			e.title = empty ? (this.json.invalideMessage || this.json.invalidMessage || (this.json.labelValue || this.name) + "不能为空") : "";
		}
		return !empty;
	},
	/* a LOV input: its button (or a double click) opens lovUrl as a RES and fills from the row handed back */
	buildLov: function () {
		var self = this, e = this.getElement();
		var button = e && e.querySelector("[class$='lovbtn']"), reset = e && e.querySelector("[class$='ResetBtn']");
		if (button) {
			button.textContent = "…";
			button.onclick = function () { self.openLov(); return false; };
		}
		if (reset) {
			reset.textContent = "×";
			reset.onclick = function () { self.setValue(""); return false; };
		}
		this.inputs().forEach(function (i) { i.addEventListener("dblclick", function () { self.openLov(); }); });
	},
	openLov: function () {
		var self = this;
		if (this.json.lovJS && sefCall(this.json.lovJS, this) === false)
			return;
		sef.res(this.json.lovUrl, {}, function (row) {
			if (row)
				self.fillFromLov(row);
		});
	},
	fillFromLov: function (row) {
		var get = function (k) { return typeof row.get === "function" ? row.get(k) : row[k]; };
		var form = this.getForm(), self = this;
		var pairs = (this.json.fillMapping || "").split(/[,;]/).filter(function (p) { return p; });
		if (!pairs.length)
			this.setValue(get(this.name));
		pairs.forEach(function (pair) {
			var p = pair.split(/[:=]/), target = p[0].trim(), column = (p[1] || p[0]).trim();
			if (form)
				form.setValue(target, get(column));
			else if (target === self.name)
				self.setValue(get(column));
		});
		sefCall(this.json.jsAfterFill, this);
	},
	getForm: function () {
		for (var p = this.parent; p; p = p.parent)
			if (p instanceof SefForm)
				return p;
		return null;
	}
});
sefDefine("SLovInput MLovInput MSearchLovInput", SefInput);

/* ---------------------------------------------------------------- forms */
var SefForm = sefDefine("SForm MForm MUIForm", SefWidget, {
	fillAction: "sform.do?method=fillSFormData",
	/* links each cascading dropdown to the item it depends on, and gives it the codes for that item's value */
	build: function () {
		var self = this;
		this.items().forEach(function (item) {
			var master = item.json.cascadeDependOnTagName && self.getItem(item.json.cascadeDependOnTagName);
			if (master && item.select) {
				(master.dependents = master.dependents || []).push(item);
				var value = item.getValue();
				item.setCodes((item.json.cascadeCodeMap || {})[master.getValue()] || []);
				item.setValue(value);
			}
		});
	},
	items: function () {
		return this.descendants().filter(function (w) { return w instanceof SefInput; });
	},
	getItem: function (name) {
		return this.items().filter(function (w) { return w.name === name; })[0] || null;
	},
	getValue: function (name) {
		var item = this.getItem(name);
		return item ? item.getValue() : null;
	},
	setValue: function (name, value) {
		var item = this.getItem(name);
		if (item)
			item.setValue(value);
	},
	/* the form's values by name */
	getValues: function () {
		var values = {};
		this.items().forEach(function (w) { values[w.name] = w.getValue(); });
		return values;
	},
	setValues: function (values) {
		for (var name in values)
			this.setValue(name, values[name]);
	},
	clear: function () {
		this.items().forEach(function (w) { w.setValue(""); });
	},
	check: function () {
		return this.items().map(function (w) { return w.check(); }).indexOf(false) < 0;
	},
	/* runs action (a fill action of the page's controller, which answers a session key) and fills the form from
	   the DataStore named by its dataSource */
	fill: function (action, params) {
		var key = sef.run(action, params).trim();
		var values = sef.json(this.fillAction, { tagdsname: this.json.dataSource, tagsessionid: key, dataToStringTagNames: "{}" });
		this.setValues(values);
		return values;
	}
});
MForm.prototype.fillAction = "mform.do?method=fillMFormData";
MUIForm.prototype.fillAction = "muiform.do?method=fillMUIFormData";

/* ---------------------------------------------------------------- buttons and menus */
sefDefine("SButton SPicButton SmallerButton LinkButton MButton MPicButton MUIButton MUIListButton " +
	"MUTPButton MUIBadge GridPicButton MGridPicButton SPopMenuLine GridMenuItem", SefWidget, {
	functionAction: "menubar.do?method=hasFunction",
	build: function () {
		var self = this, e = this.getElement();
		if (this.json.functionId && !this.hasFunction(this.json.functionId)) {
			this.hide();
			return;
		}
		if (e && !e.textContent.trim())
			e.appendChild(document.createTextNode(this.json.value || this.json.title || this.json.iconId || ""));
		if (e)
			e.onclick = function () { self.click(); return false; };
		if (this.json.disabled)
			this.disable();
	},
	hasFunction: function (functionId) {
		try {
			return sef.run(this.functionAction, { functionId: functionId }).trim() === "true";
		} catch (e) {
			return false;
		}
	},
	click: function () {
		if (!this.disabled)
			return sefCall(this.json.onclick, this);
	},
	enable: function () { this.disabled = false; var e = this.getElement(); if (e) e.removeAttribute("data-disabled"); },
	disable: function () { this.disabled = true; var e = this.getElement(); if (e) e.setAttribute("data-disabled", "true"); }
});
MButton.prototype.functionAction = MPicButton.prototype.functionAction = "mmenubar.do?method=hasFunction";
MUIButton.prototype.functionAction = MUIListButton.prototype.functionAction = MUTPButton.prototype.functionAction =
	MUIBadge.prototype.functionAction = "muimenubar.do?method=hasFunction";

sefDefine("SPopMenu MenuBar MUIMenuBar", SefWidget);

/* ---------------------------------------------------------------- grids and lists */
/* the columns, title, buttons and menus of a grid: not registered by name (their names are column names) */
sefDefine("GridColumns GridTitle GridMenu ColMenu MGridColumns MGridTitle", SefWidget,
	{ register: false });
sefDefine("GridTextInput GridCheckbox GridDropdown GridDropdownGrid GridHyperlink GridIcon GridLovInput GridButtons " +
	"GridMultiEditType GridMultiSelect MGridTextInput MGridDropdown MGridButtons MUIListText MUIListImage", SefWidget,
	{ register: false, column: true });

var SefGrid = sefDefine("Grid MGrid MUIListView", SefWidget, {
	controller: "sgrid.do",
	sessionParam: "gridSessionid",
	sessionKey: function () { return this.json.gridSessionID; },
	build: function () {
		var cols = [];
		this.descendants().forEach(function (w) {
			if (w.column && w.json.name)
				cols.push(w);
		});
		this.columns = cols;
		this.currentRow = 0;
		this.pageNo = 1;
	},
	doActionAfterInit: function () {
		this.refresh();
	},
	/* runs one of the grid's actions on its store; answers the text */
	call: function (method, params) {
		var p = params || {};
		p[this.sessionParam] = this.sessionKey();
		return sef.run(this.controller + "?method=" + method, p);
	},
	/* reads the rows (one page of them in page mode) and shows them */
	refresh: function () {
		if (this.json.pageMode && this.controller === "sgrid.do") {
			var answer = JSON.parse(this.call("virtualScrollView", { page: this.pageNo }));
			this.rows = answer.rows;
			this.total = answer.total;
			this.firstRow = (this.pageNo - 1) * this.pageSize() + 1;
		} else {
			this.rows = JSON.parse(this.call("getAllData"));
			this.total = this.rows.length;
			this.firstRow = 1;
		}
		this.render();
	},
	pageSize: function () { return this.json.pageSize || 25; },
	page: function (n) {
		this.pageNo = Math.max(1, Math.min(n, Math.ceil(this.total / this.pageSize()) || 1));
		this.refresh();
	},
	/* runs action (a fill action of the page's controller, which answers a session key) and fills the grid from
	   the DataStore named by its dataSource */
	fill: function (action, params) {
		var key = sef.run(action, params).trim();
		if (this.controller === "muilistview.do")
			this.call("fillListviewData", { tagdsname: this.json.dataSource, tagsessionid: key });
		else
			this.call(this.controller === "sgrid.do" ? "fillSGridData" : "fillMGridData", { tagdsname: this.json.dataSource,
				tagsessionid: key, columnname: this.columns.map(function (c) { return c.json.name; }).join(",") });
		this.currentRow = 0;
		this.pageNo = 1;
		this.refresh();
	},
	columnNames: function () {
		if (this.columns.length)
			return this.columns.map(function (c) { return c.json.name; });
		var names = [];
		(this.rows || []).forEach(function (r) {
			for (var k in r)
				if (names.indexOf(k) < 0 && k !== "_row_selected")
					names.push(k);
		});
		return names;
	},
	multiSelect: function () { return /multi/i.test(this.json.selectionMode || ""); },
	render: function () {
		var self = this, e = this.getElement();
		if (!e)
			return;
		var cols = this.columns.length ? this.columns.filter(function (c) { return !c.json.hidden; })
			: this.columnNames().map(function (name) { return { json: { name: name } }; });
		var table = document.createElement("table");
		table.className = "sef-grid";
		var head = table.createTHead().insertRow(-1);
		if (this.multiSelect())
			head.insertCell(-1);
		cols.forEach(function (c) {
			var th = document.createElement("th");
			th.textContent = c.json.head || c.json.name || "";
			head.appendChild(th);
		});
		var body = table.createTBody();
		(this.rows || []).forEach(function (row, i) {
			var n = self.firstRow + i, tr = body.insertRow(-1);
			tr.setAttribute("data-row", n);
			if (n === self.currentRow)
				tr.setAttribute("data-current", "true");
			if (self.multiSelect()) {
				var box = document.createElement("input");
				box.type = "checkbox";
				box.checked = row._row_selected === true || row._row_selected === "true";
				box.onclick = function (ev) {
					ev.stopPropagation();
					box.checked ? self.selectRow(n) : self.unselectRow(n);
					sefCall(box.checked ? self.json.onCheck : self.json.onUncheck, self, [n]);
				};
				tr.insertCell(-1).appendChild(box);
			}
			cols.forEach(function (col) {
				self.renderCell(tr.insertCell(-1), col, row, n);
			});
			tr.onclick = function () { self.setCurrentRow(n); sefCall(self.json.onClickRow, self, [n]); };
			tr.ondblclick = function () { self.setCurrentRow(n); sefCall(self.json.onDblClickRow, self, [n]); };
		});
		e.innerHTML = "";
		e.appendChild(table);
		e.appendChild(this.renderBar());
	},
	/* a cell: buttons and links run their onclick on this row, an editable text or checkbox cell writes back */
	renderCell: function (cell, col, row, n) {
		var self = this, name = col.json.name, value = row[name] === undefined || row[name] === null ? "" : String(row[name]);
		var editable = !this.json.readonly && !col.json.readonly;
		var link = function (text, fn) {
			var a = document.createElement("a");
			a.href = "###";
			a.textContent = text;
			a.onclick = function (ev) { ev.stopPropagation(); self.setCurrentRow(n); fn(); return false; };
			cell.appendChild(a);
			cell.appendChild(document.createTextNode(" "));
		};
		if (/GridButtons/.test(col.className))
			col.children.forEach(function (b) {
				if (b.json.onclick && !b.json.disabled)
					link(b.json.title || b.json.iconId || "", function () { sefCall(b.json.onclick, self, [n]); });
			});
		else if (/GridHyperlink/.test(col.className))
			link(col.json.value || value, function () {
				if (col.json.onclick)
					sefCall(col.json.onclick, self, [n]);
				else if (col.json.href)
					sefCall(/^javascript:/i.test(col.json.href) ? col.json.href.substring(11) : function () { sef.go(col.json.href); }, self, [n]);
			});
		else if (/GridCheckbox/.test(col.className)) {
			var box = document.createElement("input");
			box.type = "checkbox";
			box.checked = value === "1" || value === "true";
			box.disabled = !editable;
			box.onchange = function () { self.setCellValue(n, name, box.checked ? "1" : "0"); sefCall(col.json.onchange, self, [n]); };
			cell.appendChild(box);
		} else if (col.json.codeArray) {
			var select = document.createElement("select"), content = value;
			select.add(new Option("", ""));
			col.json.codeArray.forEach(function (code) {
				for (var key in code) {
					select.add(new Option(code[key], key, false, key === value));
					if (key === value)
						content = code[key];
				}
			});
			select.onchange = function () { self.setCellValue(n, name, select.value); sefCall(col.json.onchange, self, [n]); };
			if (editable)
				cell.appendChild(select);
			else
				cell.textContent = content;
		} else if (/TextInput/.test(col.className) && editable) {
			var input = document.createElement("input");
			input.value = value;
			input.onchange = function () { self.setCellValue(n, name, input.value); sefCall(col.json.onchange, self, [n]); };
			cell.appendChild(input);
		} else
			cell.textContent = value;
	},
	/* paging links and the menu items that the JSON switches on */
	renderBar: function () {
		var self = this, bar = document.createElement("div");
		bar.className = "sef-grid-bar";
		var link = function (text, fn) {
			var a = document.createElement("a");
			a.href = "###";
			a.textContent = text;
			a.onclick = function () { fn(); return false; };
			bar.appendChild(a);
			bar.appendChild(document.createTextNode(" "));
		};
		if (this.json.pageMode) {
			var pages = Math.ceil(this.total / this.pageSize()) || 1;
			link("<", function () { self.page(self.pageNo - 1); });
			bar.appendChild(document.createTextNode(this.pageNo + "/" + pages + " "));
			link(">", function () { self.page(self.pageNo + 1); });
		}
		this.descendants().filter(function (c) { return c.className === "GridMenu" || c.className === "ColMenu"; }).forEach(function (menu) {
			menu.children.forEach(function (item) {
				if (item.json.value)
					link(item.json.value, function () {
						if (!(item.json.onRowOnly === true && !self.currentRow))
							sefCall(item.json.onclick, self, [self.currentRow]);
					});
			});
		});
		if (this.controller !== "sgrid.do")
			return bar;
		var j = this.json, on = function (v) { return v === true || v === "true"; };
		if (on(j.appendRowMenu))
			link("追加行", function () { self.appendRow(); });
		if (on(j.insertRowMenu))
			link("插入行", function () { self.insertRow(self.currentRow || 1); });
		if (on(j.deleteRowMenu))
			link("删除行", function () { if (self.currentRow) self.deleteRow(self.currentRow); });
		if (on(j.rowMoveMenu)) {
			link("上移", function () { self.moveRow("moveUp"); });
			link("下移", function () { self.moveRow("moveDown"); });
		}
		var cols = this.columns.filter(function (c) { return c.json.name && !c.json.hidden && !/GridButtons/.test(c.className); });
		var info = function (name, head, list) {
			return JSON.stringify((list || cols).map(function (c) { var o = {}; o[name] = c.json.name; o[head] = c.json.head || c.json.name; return o; }));
		};
		if (on(j.sortMenu))
			link("排序", function () { self.openMenuPage("enterCombinedSort", { jSortableColumns: info("columnName", "columnHead") }); });
		if (on(j.dataFilterMenu))
			link("过滤", function () {
				self.openMenuPage("enterFilter", { jFilterColumns: info("columnName", "columnHead"), columnsInfo: self.columnsInfo(cols) });
			});
		if (on(j.adjustColumnOrderMenu))
			link("列顺序", function () {
				// the columns up to the gridColumns' frozenToColumn are frozen
				var columns = self.children.filter(function (c) { return c.className === "GridColumns"; })[0];
				var frozen = cols.map(function (c) { return c.json.name; }).indexOf(columns && columns.json.frozenToColumn) + 1;
				self.openMenuPage("fwdAdjustColumnOrder", { frozenColumnInfoArr: info("name", "head", cols.slice(0, frozen)),
					unFrozenColumnInfoArr: info("name", "head", cols.slice(frozen)) }, function (order) { self.orderColumns(order); });
			});
		if (on(j.exportMenu))
			link("导出", function () {
				self.openMenuPage("forwardExportGridRes", { exportableColumnCode: info("value", "content"), selectionMode: j.selectionMode },
					function (how) { self.exportData(how, cols); });
			});
		if (on(j.printMenu))
			link("打印", function () { self.openMenuPage("fwdGridPrinter", { columnInfos: self.columnsInfo(cols), gridTitle: j.name }); });
		// batch setting: each column that the tag switches it on for; in multi selection also all of them at once
		var batchSet = cols.filter(function (c) { return on(c.json.batchSet); });
		batchSet.forEach(function (c) {
			link("批量设置 " + (c.json.head || c.json.name), function () {
				self.openMenuPage(self.multiSelect() ? "enterMultiBatchSetOneColumn" : "enterSingleBatchSet",
					{ jColumns: info("columnName", "columnHead", [c]) }, function () { sefCall(c.json.actionAfterBatchSet, self); });
			});
		});
		if (batchSet.length && this.multiSelect())
			link("批量设置", function () {
				self.openMenuPage("enterMultiBatchSetColumns", { jColumns: info("columnName", "columnHead", batchSet) },
					function () { sefCall(j.actionAfterMultiBatchSet, self); });
			});
		return bar;
	},
	/* opens the page that one of the grid's menu actions forwards to as a RES (with the grid's session id); reads
	   the rows again when it closes, and hands onClose what the page handed back */
	openMenuPage: function (method, params, onClose) {
		var self = this, p = params || {};
		p.gridName = this.name;
		p.gridSessionID = p[this.sessionParam] = this.sessionKey();
		sef.res(this.controller + "?method=" + method, p, function (value) {
			if (onClose)
				onClose(value);
			self.refresh();
		});
	},
	/* the columns as the grid's export and print read them: name, head (columnName), width, type and mask, length,
	   and the codes of a dropdown column (dataType dropdown, codeMap) */
	columnsInfo: function (cols) {
		return JSON.stringify(cols.map(function (c) {
			var codeMap = {};
			(c.json.codeArray || []).forEach(function (code) {
				for (var key in code)
					codeMap[key] = code[key];
			});
			return { name: c.json.name, head: c.json.head || c.json.name, columnName: c.json.head || c.json.name,
				width: parseInt(c.json.width, 10) || 160, type: c.json.dataType || "string", mask: c.json.mask || "", length: "",
				dataType: c.json.codeArray ? "dropdown" : c.json.dataType || "string", codeMap: codeMap };
		}));
	},
	/* shows the columns in the order that the column order page hands back ({frozencolumns, unfrozencolumns}) */
	orderColumns: function (order) {
		if (!order)
			return;
		var names = order.frozencolumns.concat(order.unfrozencolumns).map(function (c) { return c.name; });
		var moved = names.map(function (name) { return this.columns.filter(function (c) { return c.json.name === name; })[0]; }, this)
			.filter(function (c) { return c; });
		this.columns = moved.concat(this.columns.filter(function (c) { return moved.indexOf(c) < 0; }));
	},
	/* exports the rows as the export page chose (how: format, scope, fileName, exportSum, exportCol) through
	   exportGridData: a form posted into a hidden frame, so that the file downloads and the page stays */
	exportData: function (how, cols) {
		if (!how)
			return;
		var path = document.getElementById("jspPath");
		var p = { gridSessionID: this.sessionKey(), columnsInfo: this.columnsInfo(cols), exportFile: this.json.exportFile,
			currentrow: this.currentRow, gridTitle: this.json.name, jspPath: path ? path.textContent : "" };
		for (var name in how)
			p[name] = how[name];
		var frame = document.getElementById("sef-export") || document.createElement("iframe"), form = document.createElement("form");
		frame.name = frame.id = "sef-export";
		frame.style.display = "none";
		form.method = "post";
		form.action = sef.url(this.controller + "?method=exportGridData");
		form.target = frame.name;
		for (name in p) {
			var input = document.createElement("input");
			input.type = "hidden";
			input.name = name;
			input.value = p[name] == null ? "" : p[name];
			form.appendChild(input);
		}
		document.body.appendChild(frame);
		document.body.appendChild(form);
		form.submit();
		form.parentNode.removeChild(form);
	},
	moveRow: function (method) {
		if (!this.currentRow)
			return;
		this.call(method, { rowNum: this.currentRow });
		this.currentRow += method === "moveUp" ? -1 : 1;
		sefCall(this.json.onRowMove, this, [this.currentRow]);
		this.refresh();
	},
	getCurrentRow: function () { return this.currentRow || 0; },
	setCurrentRow: function (n) {
		var old = this.currentRow;
		this.currentRow = n;
		var e = this.getElement();
		if (e)
			Array.prototype.forEach.call(e.querySelectorAll("tr[data-row]"), function (tr) {
				tr.setAttribute("data-current", tr.getAttribute("data-row") == n ? "true" : "false");
			});
		if (old !== n)
			sefCall(this.json.onCurrentRowChanged, this, [n, old]);
	},
	getRowCount: function () { return parseInt(this.call("getRowCount"), 10); },
	getAllData: function () { return JSON.parse(this.call("getAllData")); },
	getRowData: function (n) {
		var rows = JSON.parse(this.call("getRowData", { rowNum: n }));
		return rows instanceof Array ? rows[0] : rows;
	},
	getCellValue: function (n, col) { return this.call("getCellValue", { rowNum: n, colName: col }); },
	/* the store's setCellValue takes the row from 0 */
	setCellValue: function (n, col, value) { this.call("setCellValue", { rowNum: n - 1, colName: col, value: value }); },
	getSelectedRowData: function () { return JSON.parse(this.call("getSelectedRowData")); },
	getSelectedRowCount: function () { return parseInt(this.call("getSelectedRowCount"), 10); },
	isRowSelected: function (n) { return this.call("isRowSelected", { rowNum: n }).trim() === "true"; },
	selectRow: function (n) { this.call("selectRow", { rowNum: n }); },
	unselectRow: function (n) { this.call("unselectRow", { rowNum: n }); },
	selectAll: function () { this.call("selectAll"); this.refresh(); sefCall(this.json.onCheckAll, this); },
	unselectAll: function () { this.call("unselectAll"); this.refresh(); sefCall(this.json.onUncheckAll, this); },
	appendRow: function () { this.call("appendRow"); sefCall(this.json.onAppendRow, this); this.refresh(); },
	insertRow: function (n) { this.call("insertRow", { rowNum: n }); sefCall(this.json.onInsertRow, this, [n]); this.refresh(); },
	deleteRow: function (n) {
		this.call("deleteRow", { rowNum: n });
		if (this.currentRow === n)
			this.currentRow = 0;
		sefCall(this.json.onDeleteRow, this, [n]);
		this.refresh();
	},
	clear: function () { this.call("clear"); this.currentRow = 0; this.refresh(); }
});
MGrid.prototype.controller = "mgrid.do";
MUIListView.prototype.controller = "muilistview.do";
MUIListView.prototype.sessionParam = "muiflistviewSessionId";
MUIListView.prototype.sessionKey = function () { return this.json.listViewSessionId; };
/* a list view has no after-init call: it reads its rows when built */
MUIListView.prototype.build = function () {
	SefGrid.prototype.build.call(this);
	this.refresh();
};

/* ---------------------------------------------------------------- trees */
sefDefine("SmartTree", SefWidget, {
	doActionAfterInit: function () {
		var e = this.getElement();
		e.innerHTML = "";
		this.addNodes(e, this.nodes(""));
	},
	/* the children of a node ("" the roots), from smarttree.do */
	nodes: function (nodeId) {
		var j = this.json, p = { treeSessionId: j.treeSessionId, nodeId: nodeId };
		if (!nodeId) {
			p.className = j.className;
			p.initMethod = j.initMethod;
			p.userParameter = j.initPara ? encodeURIComponent(typeof j.initPara === "string" ? j.initPara : JSON.stringify(j.initPara)) : "";
		}
		var answer = JSON.parse(sef.run("smarttree.do?method=getChildNodesByNodeId", p));
		return answer instanceof Array ? answer : [answer];
	},
	addNodes: function (ul, nodes) {
		var self = this;
		nodes.forEach(function (node) {
			var li = document.createElement("li"), a = document.createElement("a");
			li.setAttribute("data-node", node.nodeId);
			a.href = "###";
			a.textContent = node.name;
			a.onclick = function () { self.click(node, li); return false; };
			li.appendChild(a);
			ul.appendChild(li);
		});
	},
	expand: function (li, nodes) {
		var ul = document.createElement("ul");
		li.appendChild(ul);
		this.addNodes(ul, nodes);
	},
	/* a click expands a parent node (once) and opens the node's url */
	click: function (node, li) {
		var sub = li.querySelector("ul");
		if (sub)
			sub.style.display = sub.style.display === "none" ? "" : "none";
		else if (node.isParent === true || node.isParent === "true")
			this.expand(li, this.nodes(node.nodeId));
		this.current = node;
		if (node.onFocusUrl)
			this.openUrl(node.onFocusUrl);
		sefCall(node.focusAction, this, [node]);
		sefCall(node.onclickAction, this, [node]);
	},
	openUrl: function (url) {
		var target = this.json.leafSheetContainer && getObject(this.json.leafSheetContainer);
		if (target && target.open)
			target.open(url);
		else
			sef.go(url);
	},
	getCurrentNode: function () { return this.current || null; }
});

sefDefine("MultiSelectTree", SefWidget, {
	/* runs action (a fill action that answers a session key) and shows the tree (a MultiSelectTreeDS) stored under
	   the tree's name, each node with a checkbox */
	fill: function (action, params) {
		var key = sef.run(action, params).trim(), self = this, e = this.getElement(), lists = {};
		var nodes = sef.json("multiselecttree.do?method=fillMTreeData", { tagdsname: this.name, tagsessionid: key });
		e.innerHTML = "";
		nodes.forEach(function (node) {
			var li = document.createElement("li"), box = document.createElement("input");
			box.type = "checkbox";
			box.value = node.nodeId;
			box.checked = node.checked === "true";
			box.disabled = self.json.readonly === true || node.chkDisabled === true || node.chkDisabled === "true";
			li.appendChild(box);
			li.appendChild(document.createTextNode(node.name));
			lists[node.nodeId] = document.createElement("ul");
			li.appendChild(lists[node.nodeId]);
			node.li = li;
		});
		nodes.forEach(function (node) {
			(lists[node.parent] || e).appendChild(node.li);
		});
	},
	getCheckedValues: function () {
		return Array.prototype.filter.call(this.getElement().querySelectorAll("input"), function (b) { return b.checked; })
			.map(function (b) { return b.value; });
	}
});

/* ---------------------------------------------------------------- charts, files, printing */
sefDefine("AxisChart PieChart", SefWidget, {
	/* the series of chartOpt (the option JSON the tag builds from its data source) as a table */
	build: function () {
		var e = this.getElement(), option = this.json.chartOpt || {};
		var series = option.series || [], axis = option.xAxis && (option.xAxis[0] || option.xAxis);
		if (!e || !series.length)
			return;
		var table = document.createElement("table"), head = table.insertRow(-1);
		head.insertCell(-1);
		series.forEach(function (s) { head.insertCell(-1).textContent = s.name || ""; });
		var length = Math.max.apply(null, series.map(function (s) { return (s.data || []).length; }));
		for (var i = 0; i < length; i++) {
			var tr = table.insertRow(-1), first = series[0].data[i];
			var label = axis && axis.data ? axis.data[i] : first && first.name;
			tr.insertCell(-1).textContent = label === undefined ? "" : label;
			series.forEach(function (s) {
				var d = (s.data || [])[i];
				tr.insertCell(-1).textContent = d === undefined || d === null ? "" : (typeof d === "object" ? d.value : d);
			});
		}
		e.innerHTML = "";
		e.appendChild(table);
	}
});

/* a link to the file that the tag's data (its data source's text) names, or that fill reads through officeviewer.do */
sefDefine("OfficeViewer", SefWidget, {
	build: function () {
		this.showFile(this.json.data);
	},
	fill: function (action, params) {
		var key = sef.run(action, params).trim();
		this.showFile(sef.run("officeviewer.do?method=fillFileData", { tagdsname: this.name, tagsessionid: key }));
	},
	showFile: function (file) {
		var e = this.getElement();
		if (!e || !file)
			return;
		var a = document.createElement("a");
		a.href = /^(\w+:|\/)/.test(file) ? file : sef.url(file);
		a.textContent = file;
		e.innerHTML = "";
		e.appendChild(a);
	}
});

/* a file input in a form that posts to the tag's action (SWFUploadFilter reads the multipart request); the file goes
   under the tag's name, the field that the action reads */
sefDefine("MultiFileUpload", SefWidget, {
	build: function () {
		var self = this, e = this.getElement(), j = this.json;
		if (!e || !j.action)
			return;
		var form = document.createElement("form"), file = document.createElement("input"), submit = document.createElement("input");
		form.method = "post";
		form.enctype = "multipart/form-data";
		// SWFUploadFilter posts the request again to __action in the session __swfjsessionid
		form.action = sef.url(j.action, j.jsessionid ? { __swfjsessionid: j.jsessionid, __action: j.action } : {});
		file.type = "file";
		file.name = j.name;
		file.multiple = true;
		file.onchange = function () { sefCall(j.onEachFileSelected, self); };
		submit.type = "submit";
		submit.value = j.labelValue || "上传";
		form.appendChild(file);
		form.appendChild(submit);
		e.appendChild(form);
	}
});

/* shows the html of what it is to print (the tag's dataToBePrinted, or what fill reads through sprinter.do: JSON with
   html and the template name mbmc) in its preview frame; print() prints it */
sefDefine("SPrinter", SefWidget, {
	build: function () {
		if (this.json.dataToBePrinted)
			this.preview(this.json.dataToBePrinted);
	},
	fill: function (action, params) {
		var key = sef.run(action, params).trim();
		this.preview(sef.run("sprinter.do?method=fillPrinterData", { tagdsname: this.name, tagsessionid: key }));
	},
	preview: function (data) {
		var frame = document.getElementById(this.domID + "_htmlPreview");
		if (!frame || !data || !data.trim())
			return;
		frame.style.display = "";
		frame.contentWindow.document.open();
		frame.contentWindow.document.write(JSON.parse(data).html || "");
		frame.contentWindow.document.close();
	},
	print: function () {
		var frame = document.getElementById(this.domID + "_htmlPreview");
		(frame && frame.style.display !== "none" ? frame.contentWindow : window).print();
	}
});

/* the print button of a restored business scene: prints its printer */
function bizSceneRestorePrint() {
	for (var name in sefObjects)
		if (sefObjects[name] instanceof SPrinter)
			return sefObjects[name].print();
	window.print();
}

/* ---------------------------------------------------------------- the business-scene log */
/* With the scene log on (BIZ_SCENE_LOG_ENABLE) the tags give each widget its scene: bizSceneTagName, bizSceneTagAttrs,
   bizSceneDataRefreshType. A save on a task's page (sef.run of an action whose method begins with "save", the task's
   tid in the action's params or in the page's address) logs the page's scene through bizscenelogger.do?method=log:
   the widgets' scenes as a tree (bizSceneChildren), the top ones under a body, with the data of each form (its
   values) and grid (its session id, which log reads the rows by) that takes its data from a data source */
function sefLogScene(params) {
	var tid = params && params.tid || (/[?&]tid=([^&#]*)/.exec(window.location.search) || [])[1];
	var roots = [], children = [];
	for (var name in sefObjects) {
		var w = sefObjects[name];
		while (w.parent)
			w = w.parent;
		if (roots.indexOf(w) < 0) {
			roots.push(w);
			children = children.concat(sefScene(w));
		}
	}
	if (tid && children.length)
		sef.run("bizscenelogger.do?method=log", { tid: decodeURIComponent(tid), biz_scene: JSON.stringify({
			bizSceneTagName: "com.solvovex.framework.taglib.body.BodyTag", bizSceneTagAttrs: {}, bizSceneChildren: children }) });
}

/* the scenes of widget: its own (with those below it as its children), or those below it where it has none */
function sefScene(widget) {
	var j = widget.json, children = [];
	widget.children.forEach(function (c) { children = children.concat(sefScene(c)); });
	if (!j.bizSceneTagName)
		return children;
	var scene = { bizSceneTagName: j.bizSceneTagName, bizSceneTagAttrs: j.bizSceneTagAttrs || {},
		bizSceneDataRefreshType: j.bizSceneDataRefreshType, bizSceneChildren: children };
	if (j.bizSceneDataRefreshType === "dataSource" && widget instanceof SefGrid)
		scene.bizSceneData = { gridSessionID: widget.sessionKey(), dataScope: "all" };
	else if (j.bizSceneDataRefreshType === "dataSource" && widget instanceof SefForm)
		scene.bizSceneData = JSON.stringify([widget.getValues()]);
	return [scene];
}
