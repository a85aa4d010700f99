// The pages' side of the bridge: native code is window.Android; it answers through the global
// functions below, each called with one JSON string {"status","message","result"}.
function show(name, json) {
	var log = document.getElementById('log');
	log.textContent = name + ': ' + json + '\n' + log.textContent;
}
['Brilarix_Contact_CallBack', 'Brilarix_GPS_CallBack', 'Brilarix_Scan_CallBack',
	'Brilarix_Pay_CallBack_Ali', 'Brilarix_Pay_CallBack_WeChat'].forEach(function (name) {
	window[name] = function (json) { show(name, json); };
});
window.Brilarix_Android_BackBtn = function () {
	if (history.length > 1) history.back(); else Android.Brilarix_Exit();
};
function tab(type) {
	Android.Brilarix_Home_Page(JSON.stringify({ status: 'in', type: type }));
}
