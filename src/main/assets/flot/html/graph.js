// The activity's handler gives the page its size, and hands data and options to GotGraph once
// the page asks it for them.
function GotGraph(data, options) {
	$.plot($("#placeholder"), data, options);
}
$(function () {
	$("#placeholder").css({ width: handler.getViewWidth(), height: handler.getViewHeight() });
	handler.loadGraph();
});
