#!/usr/bin/env python3
"""Resource step of the Maven build (generate-sources): unpacks the AARs that Maven copied to
target/aar/{main,test}, puts their classes on the class paths, links app and AAR resources with
Debian's aapt into target/resources.ap_ and R.java, writes an R class per AAR package and
Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
PKG = "info.cyvira.pizzuto.cmobile"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
GEN = os.path.join(T, "generated-sources/r")


def unpack(aar, classes):
    out = os.path.join(T, "aar-x", os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        zipfile.ZipFile(aar).extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs/*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
        fix_res(os.path.join(out, "res"))
    return out


def fix_res(res):
    """Rewrites the resource forms that aapt 10 rejects; drops folders for API 30 and up."""
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)$", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    for f in glob.glob(os.path.join(res, "values*/*.xml")):
        text = open(f, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), new)
        new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def r_txt(path):
    table = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def main():
    main_aars = sorted(glob.glob(os.path.join(T, "aar/main/*.aar")))
    names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(T, "aar/test/*.aar"))) if os.path.basename(a) not in names]
    libs = [unpack(a, os.path.join(T, "classes")) for a in main_aars]
    for a in test_aars:
        unpack(a, os.path.join(T, "test-classes"))

    res_dirs = [os.path.join(BASE, "src/main/res")] + [os.path.join(l, "res") for l in libs if os.path.isdir(os.path.join(l, "res"))]
    ids = set()
    for d in res_dirs:
        for f in glob.glob(os.path.join(d, "*/*.xml")):
            ids.update(re.findall(r'"@\+id/([A-Za-z0-9_.]+)"', open(f, encoding="utf-8").read()))
    ids_dir = os.path.join(T, "ids-res/values")
    os.makedirs(ids_dir, exist_ok=True)
    with open(os.path.join(ids_dir, "ids.xml"), "w") as out:
        out.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")

    os.makedirs(GEN, exist_ok=True)
    symbols = os.path.join(T, "symbols")
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--min-sdk-version", "24",
           "--target-sdk-version", "30", "-M", MANIFEST, "-I", FRAMEWORK]
    for d in res_dirs + [os.path.dirname(ids_dir)]:
        cmd += ["-S", d]
    cmd += ["--custom-package", PKG, "--output-text-symbols", symbols, "-J", GEN, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)

    app = r_txt(os.path.join(symbols, "R.txt"))
    for lib in libs:
        txt = os.path.join(lib, "R.txt")
        if not os.path.exists(txt) or os.path.getsize(txt) == 0:
            continue
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8").read()).group(1)
        if pkg == PKG:
            continue
        types = {}
        for key in r_txt(txt):
            if key in app:
                types.setdefault(key[0], []).append((key[1], app[key]))
        src = ["package %s;\npublic final class R {\n" % pkg]
        for kind, fields in sorted(types.items()):
            src.append("public static final class %s {\n" % kind)
            for name, (jtype, value) in sorted(fields):
                src.append("public static %s %s = %s;\n" % (jtype, name, value.replace("{", "new int[] {") if jtype == "int[]" else value))
            src.append("}\n")
        src.append("}\n")
        path = os.path.join(GEN, pkg.replace(".", "/"), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "w").write("".join(src))

    config = os.path.join(T, "test-classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as out:
        out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                  % (MANIFEST, os.path.join(T, "resources.ap_"), PKG))


main()
