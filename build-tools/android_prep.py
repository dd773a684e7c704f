#!/usr/bin/env python3
"""Android resource step of the Maven build (phase initialize).

Unzips each AAR that Maven copied to target/aar-files: its classes.jar and libs/*.jar go into target/classes,
its res/ is rewritten into target/aar-res/ in a form that Debian's aapt 1 (API-29 framework-res) accepts.
Then aapt packages the app's and the libraries' resources into target/resources.ap_ and writes R.java for the
app package, the own R packages and each library whose classes use an R; the R classes are patched with the
styleable entries aapt had to drop (android:lStar), compiled into target/classes, and Robolectric's
test_config.properties is written. Usage: android_prep.py BASEDIR ANDROID_ALL_JAR
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE, ANDROID_ALL = sys.argv[1], sys.argv[2]
T = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.zoho.android.cardscanner"
OWN_R = ["com.zoho.scanner", "com.zoho.scanner.cropview", "com.zoho.apptics.core", "com.zoho.accounts.zohoaccounts"]
MAX_API = 29


def sh(*cmd, **kw):
    return subprocess.run(cmd, check=True, capture_output=True, text=True, **kw).stdout


def framework_attrs():
    names = set()
    for line in sh("aapt", "dump", "resources", FRAMEWORK).splitlines():
        m = re.search(r"spec resource 0x01\w+ android:attr/(\w+)", line)
        if m:
            names.add(m.group(1))
    return names


def unpack_aars():
    classes = os.path.join(T, "classes")
    os.makedirs(classes, exist_ok=True)
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, "aar-files", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, "aars", name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        uses_r = False
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.startswith("META-INF") or n.endswith(".kotlin_module"):
                        z.extract(n, classes)
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and any(os.scandir(res)):
            pdir = os.path.join(classes, *package.split("."))
            uses_r = package_uses_r(out, package)
            libs.append((name, package, res, uses_r))
    return libs


def package_uses_r(out, package):
    needle = (package.replace(".", "/") + "/R$").encode()
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                if any(needle in z.read(n) for n in z.namelist() if n.endswith(".class")):
                    return True
    return False


def normalize(name, res, fw_attrs, dropped):
    """Copies one library's res/ to target/aar-res/NAME/res, rewritten for aapt 1."""
    dest = os.path.join(T, "aar-res", name, "res")
    shutil.rmtree(dest, ignore_errors=True)
    macros = {}
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        for m in re.finditer(r'<macro name="(\w+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2)
    for folder in os.listdir(res):
        api = re.search(r"-v(\d+)(?:-|$)", folder)
        if api and int(api.group(1)) > MAX_API:
            continue
        os.makedirs(os.path.join(dest, folder))
        for fname in os.listdir(os.path.join(res, folder)):
            src = os.path.join(res, folder, fname)
            if not fname.endswith(".xml"):
                shutil.copy(src, os.path.join(dest, folder, fname))
                continue
            text = open(src, encoding="utf-8").read()
            text = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], text)
            if folder.startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                              r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
                text = re.sub(r'<macro name="\w+">[^<]*</macro>', "", text)
                text = re.sub(r'<declare-styleable name="(\w+)">(.*?)</declare-styleable>',
                              lambda m: styleable(m, fw_attrs, dropped), text, flags=re.S)
                text = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>',
                              lambda m: m.group(0) if m.group(1) in fw_attrs else "", text)
                text = re.sub(r'<item name="android:(\w+)"[^>]*/>',
                              lambda m: m.group(0) if m.group(1) in fw_attrs else "", text)
            else:
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\sandroid:(\w+)="[^"]*"',
                              lambda m: m.group(0) if m.group(1) in fw_attrs else "", text)
            open(os.path.join(dest, folder, fname), "w", encoding="utf-8").write(text)
    return dest


def styleable(m, fw_attrs, dropped):
    name, body = m.group(1), m.group(2)

    def attr(a):
        an = a.group(1)
        if not an.startswith("android:"):
            return a.group(0)
        if an[8:] not in fw_attrs:
            dropped.add((name, an[8:]))
            return ""
        return re.sub(r'\sformat="[^"]*"', "", a.group(0))
    body = re.sub(r'<attr\s[^>]*?name="([\w:]+)"[^>]*/>', attr, body)
    return f'<declare-styleable name="{name}">{body}</declare-styleable>'


def android_attr_ids(names):
    out = sh("javap", "-constants", "-cp", ANDROID_ALL, "android.R$attr")
    ids = {}
    for n in names:
        m = re.search(rf"int {n} = (-?\d+);", out)
        ids[n] = int(m.group(1)) & 0xffffffff
    return ids


def patch_r(rfile, dropped, ids):
    """Puts the styleable entries of framework attrs that aapt 1 lacks back into one R.java."""
    text = open(rfile, encoding="utf-8").read()
    for sname, attr in sorted(dropped):
        arr = re.search(rf"public static final int\[\] {sname}=\{{([^}}]*)\}};", text) or \
            re.search(rf"public static final int\[\] {sname} = \{{([^}}]*)\}};", text)
        if not arr:
            continue
        values = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", arr.group(1))]
        fields = {}
        for fm in re.finditer(rf"public static (?:final )?int {sname}_(\w+)\s*=\s*(\d+);", text):
            fields[fm.group(1)] = values[int(fm.group(2))]
        fields["android_" + attr] = ids[attr]
        order = sorted(set(fields.values()))
        new_arr = "public static final int[] %s = {\n      %s\n    };" % (
            sname, ", ".join("0x%08x" % v for v in order))
        text = text.replace(arr.group(0), new_arr)
        text = re.sub(rf"\s*public static (?:final )?int {sname}_\w+\s*=\s*\d+;", "", text)
        decl = "".join("\n    public static final int %s_%s = %d;" % (sname, f, order.index(v))
                       for f, v in sorted(fields.items()))
        text = text.replace(new_arr, new_arr + decl)
    open(rfile, "w", encoding="utf-8").write(text)


def main():
    fw_attrs = framework_attrs()
    libs = unpack_aars()
    dropped = set()
    res_dirs = [normalize(name, res, fw_attrs, dropped) for name, _, res, _ in libs]
    packages = sorted({p for _, p, _, uses in libs if uses} | set(OWN_R))
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    assets = os.path.join(BASE, "src", "main", "assets")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(BASE, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "--extra-packages", ":".join(packages),
            "-F", os.path.join(T, "resources.ap_")]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit("aapt failed:\n" + r.stderr[-8000:])
    rfiles = glob.glob(os.path.join(gen, "**", "R.java"), recursive=True)
    if dropped:
        ids = android_attr_ids({a for _, a in dropped})
        for f in rfiles:
            patch_r(f, dropped, ids)
    sh("javac", "-nowarn", "-proc:none", "-J-Xmx2g", "-d", os.path.join(T, "classes"), *rfiles)
    conf = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={BASE}/src/main/AndroidManifest.xml\n"
                f"android_merged_assets={assets}\n"
                f"android_resource_apk={T}/resources.ap_\n"
                f"android_custom_package={APP_PACKAGE}\n")


main()
