#!/usr/bin/env python3
"""The Android build steps that Maven has no plugin for here, run in generate-sources.

Maven's initialize phase has copied the AARs to target/android/aars (main) and
target/android/test-aars (all), written the compile classpath and copied KSP with
Koin's processor. This script then:
1. unpacks the AARs' classes into target/classes (test-only ones into
   target/test-classes), as the Android Gradle plugin would put them on the classpath;
2. packs src/main/res with the libraries' resources through Debian's aapt
   (API 29 framework), after mending what only aapt2 reads;
3. writes each library's R class with the ids of the merged table;
4. writes Robolectric's test_config.properties;
5. runs Koin's KSP processor, which generates org.koin.ksp.generated.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

T = os.path.abspath("target")
A = os.path.join(T, "android")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def aars(folder):
    return {os.path.basename(p)[:-4]: p for p in glob.glob(os.path.join(A, folder, "*.aar"))}


def unpack_classes(name, aar, classes, jars):
    os.makedirs(jars, exist_ok=True)
    with zipfile.ZipFile(aar) as z:
        inner = [n for n in z.namelist() if n == "classes.jar" or re.match(r"libs/[^/]+\.jar$", n)]
        for i, n in enumerate(inner):
            jar = os.path.join(jars, f"{name}-{i}.jar")
            with open(jar, "wb") as f:
                f.write(z.read(n))
            with zipfile.ZipFile(jar) as j:
                j.extractall(classes)


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x\w+ android:attr/(\w+)", out))


def filter_res(z, dest, known):
    """Copies an AAR's res/, rewriting the aapt2-only forms that aapt 10 refuses."""
    names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
    texts = {}
    for n in names:
        folder = n.split("/")[1]
        v = re.search(r"-v(\d+)$", folder)
        if v and int(v.group(1)) >= 31:
            continue
        texts[n] = z.read(n)
    macros = {}
    for n, data in texts.items():
        if n.endswith(".xml") and b"<macro" in data:
            for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', data.decode()):
                macros[k] = v

    def unknown(m):
        return m.group(1) not in known

    for n, data in texts.items():
        path = os.path.join(dest, n[4:])
        os.makedirs(os.path.dirname(path), exist_ok=True)
        if n.endswith(".xml"):
            s = data.decode("utf-8")
            s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", s)
            s = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], s)
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", s)
            s = re.sub(r'<dimen (name="[^"]+")>([\d.]+%)</dimen>', r'<item type="dimen" \1>\2</item>', s)
            s = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: "" if unknown(m) else m.group(0), s)
            s = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: "" if unknown(m) else m.group(0), s)
            s = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: "" if unknown(m) else m.group(0), s)
            if "/values" not in n:
                s = s.replace('"@id/', '"@+id/')
            data = s.encode("utf-8")
        with open(path, "wb") as f:
            f.write(data)


def read_symbols(path):
    """R.txt lines: 'int type name value' and 'int[] styleable name { ... }'."""
    rows = []
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                rows.append(parts)
    return rows


def library_r(package, rows, ids):
    """One library's R, with ids from the merged table. Each styleable is rebuilt from
    its attributes (R.txt lists them right after it) and sorted by id, as aapt sorts."""
    types = {}
    styleables = []
    for kind, rtype, name, value in rows:
        if rtype != "styleable":
            types.setdefault(rtype, []).append(f"public static final int {name} = {ids.get((rtype, name), '0')};")
        elif kind == "int[]":
            styleables.append((name, [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", value)], []))
        else:
            styleable, array, attrs = styleables[-1]
            attr = name[len(styleable) + 1:]
            rid = array[int(value)] if attr.startswith("android_") else int(ids.get(("attr", attr), "0"), 16)
            attrs.append((rid, name))
    lines = []
    for name, _, attrs in styleables:
        attrs.sort()
        lines.append(f"public static final int[] {name} = {{ {', '.join(hex(r) for r, _ in attrs)} }};")
        lines += [f"public static final int {entry} = {i};" for i, (_, entry) in enumerate(attrs)]
    if lines:
        types["styleable"] = lines
    body = "\n".join(f"  public static final class {t} {{\n    " + "\n    ".join(v) + "\n  }" for t, v in types.items())
    return f"package {package};\n\npublic final class R {{\n{body}\n}}\n"


def main():
    main_aars = aars("aars")
    test_aars = {k: v for k, v in aars("test-aars").items() if k not in main_aars}
    jars = os.path.join(A, "jars")
    res = os.path.join(A, "res")
    stamp = os.path.join(A, "unpacked")
    if not os.path.exists(stamp):
        known = framework_attrs()
        shutil.rmtree(res, ignore_errors=True)
        for name, aar in sorted(main_aars.items()):
            unpack_classes(name, aar, os.path.join(T, "classes"), jars)
            with zipfile.ZipFile(aar) as z:
                filter_res(z, os.path.join(res, name), known)
                for n in ("R.txt", "AndroidManifest.xml"):
                    if n in z.namelist():
                        os.makedirs(os.path.join(A, "meta", name), exist_ok=True)
                        with open(os.path.join(A, "meta", name, n), "wb") as f:
                            f.write(z.read(n))
        for name, aar in sorted(test_aars.items()):
            unpack_classes(name, aar, os.path.join(T, "test-classes"), os.path.join(A, "test-jars"))
        open(stamp, "w").close()

    # Resources: the app's first, so that they win over the libraries'.
    gen = os.path.join(A, "gen")
    os.makedirs(gen, exist_ok=True)
    os.makedirs(os.path.join(A, "assets"), exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for name in sorted(main_aars):
        if os.path.isdir(os.path.join(res, name)):
            cmd += ["-S", os.path.join(res, name)]
    cmd += ["-I", FRAMEWORK, "-J", gen, "--output-text-symbols", A, "-F", os.path.join(A, "resources.ap_")]
    subprocess.run(cmd, check=True)

    ids = {(t, n): v for _, t, n, v in read_symbols(os.path.join(A, "R.txt")) if t != "styleable"}
    out = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(out, ignore_errors=True)
    for name in sorted(main_aars):
        meta = os.path.join(A, "meta", name)
        if not os.path.exists(os.path.join(meta, "R.txt")):
            continue
        with open(os.path.join(meta, "AndroidManifest.xml")) as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        rows = read_symbols(os.path.join(meta, "R.txt"))
        if not rows or package == "com.elnofen.qrtile":
            continue
        path = os.path.join(out, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as f:
            f.write(library_r(package, rows, ids))

    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
                f"android_resource_apk={os.path.abspath(os.path.join(A, 'resources.ap_'))}\n"
                f"android_merged_assets={os.path.abspath(os.path.join(A, 'assets'))}\n"
                "android_custom_package=com.elnofen.qrtile\n")

    # Koin's generated module. target/classes stays out of -libraries: the
    # processor would see its own earlier output there and generate nothing.
    with open(os.path.join(A, "classpath.txt")) as f:
        classpath = [p for p in f.read().strip().split(os.pathsep) if p.endswith(".jar")]
    classpath += sorted(glob.glob(os.path.join(jars, "*.jar")))
    ksp_out = os.path.join(T, "generated-sources", "ksp")
    for d in (ksp_out, os.path.join(A, "ksp-work")):
        shutil.rmtree(d, ignore_errors=True)
    work = os.path.join(A, "ksp-work")
    subprocess.run(["java", "-cp", os.path.join(A, "ksp", "*"), "build/Ksp.java",
                    "-jvm-target", "17", "-module-name", "qrtile", "-language-version", "2.3", "-api-version", "2.3",
                    "-project-base-dir", os.getcwd(), "-source-roots", os.pathsep.join(map(os.path.abspath, ["src/main/java", "stubs"])),
                    "-output-base-dir", work, "-caches-dir", os.path.join(work, "caches"),
                    "-class-output-dir", os.path.join(work, "classes"), "-java-output-dir", os.path.join(work, "java"),
                    "-resource-output-dir", os.path.join(work, "resources"), "-kotlin-output-dir", ksp_out,
                    "-libraries", os.pathsep.join(classpath),
                    os.pathsep.join(sorted(glob.glob(os.path.join(A, "ksp-processor", "*.jar"))))], check=True)


if __name__ == "__main__":
    main()
