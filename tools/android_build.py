#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

1. Copies the sources that the lists in sources/*.txt name (paths under src/main/java, one a line,
   '#' starts a comment), and every file under stubs/, into target/src-included: the build compiles those.
2. Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes (classes.jar and
   libs/*.jar) go to target/classes, so that compile and test class paths hold them; their res dirs go to
   target/aar-res, rewritten so that Debian's aapt (v1, framework API 29) reads them.
3. Runs aapt over src/main/res and the AARs' res: R for the app and every library package
   (target/generated-sources/r) and the resource apk (target/app-res.apk), with the assets: the global
   catalogue master_catalog.db, made from its text source src/main/catalog/master_catalog.sql.
4. Writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
"""
import glob, hashlib, os, re, shutil, sqlite3, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(root, "target")
APP_PACKAGE = "com.oblelin.pos"
EXTRA_APP_PACKAGES = ["com.oblelin.datafleepos"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def copy_sources():
    out = os.path.join(target, "src-included")
    shutil.rmtree(out, ignore_errors=True)
    src = os.path.join(root, "src", "main", "java")
    names = set()
    for lst in sorted(glob.glob(os.path.join(root, "sources", "*.txt"))):
        for line in open(lst, encoding="utf-8"):
            line = line.split("#", 1)[0].strip()
            if line:
                names.add(line)
    missing = [n for n in sorted(names) if not os.path.isfile(os.path.join(src, n))]
    if missing:
        sys.exit("sources/*.txt name files that do not exist: " + ", ".join(missing[:20]))
    for n in names:
        dst = os.path.join(out, n)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copyfile(os.path.join(src, n), dst)
    stubs = os.path.join(root, "stubs")
    for f in glob.glob(os.path.join(stubs, "**", "*.*"), recursive=True):
        if f.endswith((".kt", ".java")):
            dst = os.path.join(out, os.path.relpath(f, stubs))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copyfile(f, dst)
    print(f"android_build: {len(names)} listed sources in the build")


def unpack_aars():
    classes = os.path.join(target, "classes")
    resdir = os.path.join(target, "aar-res")
    os.makedirs(classes, exist_ok=True)
    libs = []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            entries = z.namelist()
            for e in entries:
                if e == "classes.jar" or (e.startswith("libs/") and e.endswith(".jar")):
                    data = z.read(e)
                    stamp = os.path.join(target, "aar-stamps", name + "-" + e.replace("/", "_"))
                    digest = hashlib.sha1(data).hexdigest()
                    if os.path.exists(stamp) and open(stamp).read() == digest:
                        continue
                    tmp = os.path.join(target, "aar-tmp.jar")
                    open(tmp, "wb").write(data)
                    with zipfile.ZipFile(tmp) as j:
                        for c in j.namelist():
                            if c.endswith(".class") or c.startswith("META-INF/") and c.endswith(".kotlin_module"):
                                j.extract(c, classes)
                    os.remove(tmp)
                    os.makedirs(os.path.dirname(stamp), exist_ok=True)
                    open(stamp, "w").write(digest)
            if not any(e.startswith("res/") and not e.endswith("/") for e in entries):
                continue
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            pkg = re.search(r'package="([^"]+)"', manifest).group(1)
            dest = os.path.join(resdir, name)
            if not os.path.isdir(dest):
                for e in entries:
                    if e.startswith("res/") and not e.endswith("/"):
                        z.extract(e, dest)
                rewrite_res(os.path.join(dest, "res"))
            libs.append((pkg, os.path.join(dest, "res")))
    return libs


def api_level(qualifiers):
    m = re.search(r"-v(\d+)$", qualifiers)
    return int(m.group(1)) if m else 0


def rewrite_res(res):
    """Rewrites that let aapt v1 compile library res (macros, ids, android: attr formats, lStar, fractions)."""
    for d in os.listdir(res):
        if api_level(d) >= 30:
            shutil.rmtree(os.path.join(res, d))
    files = glob.glob(os.path.join(res, "*", "*.xml"))
    macros = {}
    for f in files:
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()

    def expand(v):
        for _ in range(10):
            v2 = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], v)
            if v2 == v:
                break
            v = v2
        return v

    for f in files:
        s = open(f, encoding="utf-8").read()
        s2 = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s2 = re.sub(r"<macro\b[^>]*>.*?</macro>", "", s2, flags=re.S)
        s2 = expand(s2)
        if "/layout" in f or "/xml" in f:
            s2 = s2.replace('"@id/', '"@+id/')
        if "/values" in f:
            def dedupe(m):
                names = set()

                def d(mm):
                    if mm.group(1) in names:
                        return ""
                    names.add(mm.group(1))
                    return mm.group(0)
                return re.sub(r'<attr (?:format="[^"]*" )?name="(android:[^"]+)"\s*/>', d, m.group(0))
            s2 = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, s2, flags=re.S)
        s2 = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s2)
        s2 = s2.replace('<dimen name="m3_fab_corner_size">30%</dimen>',
                        '<item name="m3_fab_corner_size" type="dimen" format="fraction">30%</item>')
        s2 = re.sub(r'<attr name="android:(lStar)"\s*/>', r'<attr name="android_\1" format="float"/>', s2)
        if s2 != s:
            open(f, "w", encoding="utf-8").write(s2)


def build_assets():
    assets = os.path.join(target, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    db = sqlite3.connect(os.path.join(assets, "master_catalog.db"))
    db.executescript(open(os.path.join(root, "src", "main", "catalog", "master_catalog.sql"), encoding="utf-8").read())
    db.commit()
    db.close()
    return assets


def run_aapt(libs):
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, "app-res.apk")
    pkgs = sorted({p for p, _ in libs} | set(EXTRA_APP_PACKAGES))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M",
           os.path.join(root, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(root, "src", "main", "res")]
    for _, res in libs:
        cmd += ["-S", res]
    cmd += ["-A", build_assets(), "-J", gen, "--extra-packages", ":".join(pkgs), "-F", apk]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed")
    return apk


def write_test_config(apk):
    d = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={os.path.join(root, 'src', 'main', 'AndroidManifest.xml')}\n")
        f.write(f"android_resource_apk={apk}\n")
        f.write(f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    copy_sources()
    write_test_config(run_aapt(unpack_aars()))
