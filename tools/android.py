#!/usr/bin/env python3
"""Run by Maven (android.py MAVEN_HOME LOCAL_REPO offline=BOOL): unzips android-deps.txt's classes into
target/classes and target/test-classes, then builds target/elsafen.ap_ and the libraries' R classes with aapt."""
import glob, os, re, shutil, subprocess, sys, zipfile
T, RJ, MF = 'target', 'src/main/java/org/elsafen/R.java', 'src/main/AndroidManifest.xml'
A, G, AP = T + '/androidx', T + '/aapt', T + '/elsafen.ap_'


def run(*cmd):
    subprocess.run(cmd, check=True)


def ids(path):
    out, cls = {}, None
    for line in open(path):
        m = re.search(r'class (\w+)', line)
        cls = m[1] if m else cls
        m = re.search(r'int (\w+) ?= ?(0x\w+)', line)
        if m:
            out[cls, m[1]] = m[2]
    return out


if not os.path.exists(A + '/.done'):
    os.makedirs(A, exist_ok=True)
    ex = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}'
                   f'</type><scope>{s}</scope>{ex}</dependency>' for g, a, v, t, s in
                   ((l.strip() + ':compile').split(':')[:5] for l in open('tools/android-deps.txt') if l[0] not in '#\n'))
    open(A + '/pom.xml', 'w').write('<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x'
                                    f'</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
    run(sys.argv[1] + '/bin/mvn', '-B', '-q', *(['-o'] if sys.argv[3] == 'offline=true' else []),
        '-Dmaven.repo.local=' + sys.argv[2], '-f', A + '/pom.xml', '-Dmdep.prependGroupId=true',
        'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies',
        '-Dmdep.useSubDirectoryPerScope=true', '-DoutputDirectory=' + os.path.abspath(A))
    for aar in glob.glob(A + '/*/*.aar'):
        zipfile.ZipFile(aar).extractall(aar[:-4])
        # aapt1 knows neither <id name=.../> nor the API 31 attribute android:lStar.
        for v in glob.glob(aar[:-4] + '/res/values*/*.xml'):
            s = open(v).read()
            t = s.replace('<id name=', '<item type="id" name=').replace('<attr name="android:lStar"/>', '')
            if t != s:
                open(v, 'w').write(t)
    open(A + '/.done', 'w').close()

fresh = False
for scope, out in ('compile', T + '/classes'), ('test', T + '/test-classes'):
    if not os.path.exists(out + '/.androidx'):
        fresh |= scope == 'compile'
        for j in glob.glob(f'{A}/{scope}/*.jar') + glob.glob(f'{A}/{scope}/*/classes.jar') + glob.glob(f'{A}/{scope}/*/libs/*.jar'):
            z = zipfile.ZipFile(j)
            z.extractall(out, [n for n in z.namelist() if not n.endswith('module-info.class')])
        open(out + '/.androidx', 'w').close()

ins = [RJ, MF] + glob.glob('src/main/res/**', recursive=True)
if not fresh and os.path.exists(AP) and max(map(os.path.getmtime, ins)) < os.path.getmtime(AP):
    sys.exit()
shutil.rmtree(G, ignore_errors=True)
shutil.copytree('src/main/res', G + '/res')
os.makedirs(G + '/gen')
# public.xml pins R.java's ids for the resources src/main/res defines (aapt refuses any other).
defined = {}
for p in glob.glob(G + '/res/*/*'):
    name = os.path.basename(p).split('.')[0]
    if '/values' in p:
        defined.update({(t, n.replace('.', '_')): n for t, n in re.findall(r'<(\w+) name="([^"]+)"', open(p).read())})
    else:
        defined[os.path.basename(os.path.dirname(p)).split('-')[0], name] = name
want = ids(RJ)
pinned = sorted(k for k in defined if k in want)
open(G + '/res/values/public.xml', 'w').write('<resources>\n' + ''.join(
    f'<public type="{t}" name="{defined[t, k]}" id="{want[t, k]}"/>\n' for t, k in pinned) + '</resources>\n')
# Adds what ui-test-manifest declares (createComposeRule); drops "specialUse" (API 34, not in framework 29).
open(G + '/AndroidManifest.xml', 'w').write(open(MF).read().replace(' android:foregroundServiceType="specialUse"', '')
    .replace('</application>', '<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>'))
libs = sorted(os.path.dirname(m) for m in glob.glob(A + '/*/*/AndroidManifest.xml'))
pkgs = {re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml').read())[1] for d in libs
        if os.path.isfile(d + '/R.txt') and os.path.getsize(d + '/R.txt')}
run('aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-M', G + '/AndroidManifest.xml',
    '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', G + '/res',
    *[a for d in libs if os.path.isdir(d + '/res') for a in ('-S', d + '/res')],
    '--extra-packages', ':'.join(sorted(pkgs)), '-J', G + '/gen', '-F', G + '/app.ap_')
got = ids(G + '/gen/org/elsafen/R.java')
bad = [f'R.{t}.{k}: R.java {want[t, k]}, aapt {got.get((t, k))}' for t, k in pinned if got.get((t, k)) != want[t, k]]
if bad:
    sys.exit('aapt ids differ from R.java:\n' + '\n'.join(bad))
run('javac', '-nowarn', '-d', T + '/classes',
    *[p for p in glob.glob(G + '/gen/**/R.java', recursive=True) if not p.endswith('org/elsafen/R.java')])
os.replace(G + '/app.ap_', AP)
