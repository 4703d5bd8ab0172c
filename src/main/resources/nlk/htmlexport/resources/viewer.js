  // The exported page's script: a click on a resource icon of the map image shows the hidden
  // list (div) of that icon's resources at the click; another click elsewhere hides it.
  var shownDiv = null;
  function hideShown() {
    if (shownDiv != null) {
      shownDiv.style.visibility = "hidden";
      shownDiv = null;
    }
  }
  function popDown() {
    hideShown();
  }
  function popUpEvt(e, id) {
    if (!e) e = window.event;
    var d = document.getElementById(id);
    if (d == null) return;
    var wasShown = (shownDiv == d);
    hideShown();
    if (wasShown) return;
    var x = e.pageX ? e.pageX : e.clientX + document.body.scrollLeft;
    var y = e.pageY ? e.pageY : e.clientY + document.body.scrollTop;
    d.style.left = x + "px";
    d.style.top = y + "px";
    d.style.visibility = "visible";
    shownDiv = d;
    if (e.stopPropagation) e.stopPropagation(); else e.cancelBubble = true;
  }
  function openResource(e, url, x, y) {
    hideShown();
    window.open(url, "_blank");
  }
  document.onclick = function (e) { hideShown(); };
