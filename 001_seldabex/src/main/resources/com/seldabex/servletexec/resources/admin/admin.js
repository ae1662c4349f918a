// opens a help page (help/default.jsp?page=...) in a window of its own
function openHelpWindow(url, name) {
	var win = window.open(url, name, "width=800,height=600,resizable=yes,scrollbars=yes");
	if (win) win.focus();
}
