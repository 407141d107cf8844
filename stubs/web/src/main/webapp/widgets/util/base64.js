/*
 * Stand-in for the framework's browser library (its base64 utility), which is not in the tree and which no registry
 * serves. base64.decode(text): the text of a base64 string of UTF-8 bytes (DwssoFilter writes its messages so).
 */
var base64 = {
	decode: function (text) {
		var bytes = atob(text), escaped = "";
		for (var i = 0; i < bytes.length; i++)
			escaped += "%" + ("0" + bytes.charCodeAt(i).toString(16)).slice(-2);
		return decodeURIComponent(escaped);
	}
};
