package org.elsafen.server

/** The system colour scheme, unless `data-theme` on <html> picks light or dark. */
internal const val THEME_CSS = """
:root{color-scheme:light dark}:root[data-theme=light]{color-scheme:light}:root[data-theme=dark]{color-scheme:dark}
"""

/** Layout shared by the three pages. */
internal const val PAGE_CSS = """
body{margin:0 auto;max-width:46rem;padding:1rem;font:16px/1.45 system-ui,sans-serif}textarea{width:100%;min-height:6rem}
nav,.bar,form.q{display:flex;flex-wrap:wrap;gap:.6rem;align-items:center}form.q input{flex:1}.muted,.url{color:GrayText}
.r,.box,section{border:1px solid GrayText;border-radius:8px;padding:.6rem;margin:.6rem 0}.r form{display:inline}label{display:block}
"""

/** Applies the stored theme before the first paint. */
internal const val THEME_INIT_JS = """
try{var t=localStorage.getItem('theme');if(t)document.documentElement.dataset.theme=t}catch(e){}
"""

/** The #theme-toggle button flips between light and dark and remembers the choice. */
internal const val THEME_TOGGLE_JS = """
document.getElementById('theme-toggle').onclick=function(){var d=document.documentElement;
d.dataset.theme=(d.dataset.theme?d.dataset.theme=='dark':matchMedia('(prefers-color-scheme:dark)').matches)?'light':'dark';localStorage.setItem('theme',d.dataset.theme)};
"""

/** The settings page's #theme-select: system (empty), light or dark. */
internal const val THEME_CONTROLS_JS = """
(function(){var s=document.getElementById('theme-select'),d=document.documentElement;s.value=d.dataset.theme||'';
s.onchange=function(){d.dataset.theme=s.value;localStorage.setItem('theme',s.value)}})();
"""

/** Shows the first ten results and a button that reveals the rest. */
internal const val REVEAL_JS = """
(function(){var r=document.querySelectorAll('.r');if(r.length<=10)return;for(var i=10;i<r.length;i++)r[i].hidden=true;
var b=document.createElement('button');b.textContent='\u2026 ' +(r.length-10);b.onclick=function(){for(var i=10;i<r.length;i++)r[i].hidden=false;b.remove()};r[9].after(b)})();
"""

/** Loads a chosen goggle file into the #goggles textarea. */
internal const val GOGGLE_FILE_JS = """
document.getElementById('goggle-file').onchange=function(){var x=this.files[0];if(x)x.text().then(function(s){document.getElementById('goggles').value=s})};
"""
