package org.elsafen.server

/** Colours as variables; `data-theme` on <html> overrides the system scheme. */
internal const val THEME_CSS = """
:root{--bg:#fafafa;--fg:#1b1b1f;--muted:#5f6368;--accent:#3557c5;--card:#fff;--line:#dadce0}
:root[data-theme=dark]{--bg:#121316;--fg:#e4e4e8;--muted:#a0a4ab;--accent:#9bb3ff;--card:#1d1e22;--line:#3a3c42}
@media (prefers-color-scheme:dark){:root:not([data-theme=light]){--bg:#121316;--fg:#e4e4e8;--muted:#a0a4ab;--accent:#9bb3ff;--card:#1d1e22;--line:#3a3c42}}
"""

/** Layout shared by the three pages. */
internal const val PAGE_CSS = """
body{margin:0 auto;max-width:46rem;padding:1rem;background:var(--bg);color:var(--fg);font:16px/1.45 system-ui,sans-serif}
a{color:var(--accent)}input,select,textarea,button{font:inherit;color:inherit;background:var(--card);border:1px solid var(--line);border-radius:6px;padding:.3rem .5rem}
textarea{width:100%;box-sizing:border-box;min-height:6rem}form.q{display:flex;gap:.4rem}form.q input[name=q]{flex:1}
nav,.bar{display:flex;flex-wrap:wrap;gap:.6rem;align-items:center;margin:.6rem 0}.muted,.url,time{color:var(--muted);font-size:.85rem}
.r,.box,section{background:var(--card);border:1px solid var(--line);border-radius:8px;padding:.6rem .8rem;margin:.6rem 0}
.r h3{margin:0;font-size:1.05rem}.r p{margin:.3rem 0}.r form{display:inline}.r button{font-size:.75rem;padding:.1rem .4rem}
.banner{border-color:var(--accent)}label{display:block;margin:.3rem 0}ul{padding-inline-start:1.2rem}
"""

/** Applies the stored theme before the first paint. */
internal const val THEME_INIT_JS = """
try{var t=localStorage.getItem('theme');if(t)document.documentElement.dataset.theme=t}catch(e){}
"""

/** The #theme-toggle button flips between light and dark and remembers the choice. */
internal const val THEME_TOGGLE_JS = """
(function(){var b=document.getElementById('theme-toggle');if(!b)return;b.onclick=function(){
var d=document.documentElement,dark=d.dataset.theme?d.dataset.theme=='dark':matchMedia('(prefers-color-scheme:dark)').matches;
d.dataset.theme=dark?'light':'dark';try{localStorage.setItem('theme',d.dataset.theme)}catch(e){}}})();
"""

/** The settings page's #theme-select: system, light or dark. */
internal const val THEME_CONTROLS_JS = """
(function(){var s=document.getElementById('theme-select');if(!s)return;var d=document.documentElement;s.value=d.dataset.theme||'';
s.onchange=function(){if(s.value)d.dataset.theme=s.value;else delete d.dataset.theme;try{s.value?localStorage.setItem('theme',s.value):localStorage.removeItem('theme')}catch(e){}}})();
"""

/** Shows the first ten results and a button that reveals the rest. */
internal const val REVEAL_JS = """
(function(){var r=document.querySelectorAll('.r');if(r.length<=10)return;for(var i=10;i<r.length;i++)r[i].hidden=true;
var b=document.createElement('button');b.textContent='\u2026 ' +(r.length-10);b.onclick=function(){for(var i=10;i<r.length;i++)r[i].hidden=false;b.remove()};r[9].after(b)})();
"""

/** Loads a chosen goggle file into the #goggles textarea. */
internal const val GOGGLE_FILE_JS = """
(function(){var f=document.getElementById('goggle-file'),t=document.getElementById('goggles');if(!f||!t)return;
f.onchange=function(){var x=f.files[0];if(x)x.text().then(function(s){t.value=s})}})();
"""
