#!/usr/bin/env python3
"""Build step run by Maven before compiling (see pom.xml).

1. Copies src/main/java into target/src-main, leaving out the files that
   build-excludes.txt lists (the parts not yet in the build).
2. Unpacks the AAR dependencies that maven-dependency-plugin copied into
   target/aars/{main,test}: their classes go to target/classes (test AARs to
   target/test-classes), their res/ folders to aapt. Pre-AndroidX AARs are first
   rewritten to AndroidX by tools/Jetify.java, as Gradle's Jetifier would.
3. Runs Debian's aapt over src/main/res and the AAR resources, giving an R
   class to the app's package, to each library package and to the packages
   the code imports R from.
4. Writes Robolectric's test_config.properties.
5. Builds the native stand-ins for this machine (target/native, on the tests' java.library.path).
"""
import fnmatch, os, re, shutil, socket, subprocess, sys, zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.join(BASE, "target")
SRC = os.path.join(BASE, "src", "main", "java")
RES = os.path.join(BASE, "src", "main", "res")
ASSETS = os.path.join(BASE, "src", "main", "assets")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Packages that the code imports R from (one res folder serves them all).
R_PACKAGES = ["com.zalletra.common", "com.zalletra.guestassistant", "com.zalletra.checkinnonius",
              "com.zalletra.news", "com.zalletra.checkinbguest", "com.zalletra.doorlockassaabloy.integration",
              "com.zalletra.radio", "com.zalletra.stays", "com.renleren.common", "pt.beware.RouteCore"]


def read_excludes():
    patterns = []
    with open(os.path.join(BASE, "build-excludes.txt")) as fh:
        for line in fh:
            line = line.split("#", 1)[0].strip()
            if line:
                patterns.append(line)
    return patterns


def excluded(rel, patterns):
    for p in patterns:
        if p.endswith("/"):
            if rel.startswith(p):
                return True
        elif fnmatch.fnmatchcase(rel, p):
            return True
    return False


def copy_sources():
    out = os.path.join(TARGET, "src-main")
    shutil.rmtree(out, ignore_errors=True)
    patterns = read_excludes()
    for root, _, files in os.walk(SRC):
        for name in files:
            path = os.path.join(root, name)
            rel = os.path.relpath(path, SRC).replace(os.sep, "/")
            if excluded(rel, patterns):
                continue
            dest = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(path, dest)


def extract_jar(data_zip, member, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data_zip.read(member))) as jar:
        for info in jar.infolist():
            if info.is_dir() or info.filename.startswith("META-INF/") and not info.filename.startswith("META-INF/services/") and not info.filename.endswith(".kotlin_module"):
                continue
            jar.extract(info, dest)


def fix_res(res_dir):
    for root, _, files in os.walk(res_dir):
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(root, name)
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            new = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", new)
            if "/layout" in root:
                new = new.replace('"@id/', '"@+id/')
            new = re.sub(r"<id\s+name=", '<item type="id" name=', new)
            if new != text:
                with open(path, "w", encoding="utf-8") as fh:
                    fh.write(new)


def needs_jetifier(aar_path):
    """An AAR of a pre-AndroidX library: no androidx classes of its own, but references to
    android.support or android.arch in its classes."""
    import io
    with zipfile.ZipFile(aar_path) as aar:
        if "classes.jar" not in aar.namelist():
            return False
        with zipfile.ZipFile(io.BytesIO(aar.read("classes.jar"))) as jar:
            names = [n for n in jar.namelist() if n.endswith(".class")]
            if any(n.startswith(("androidx/", "android/support/", "android/arch/")) for n in names):
                return False
            return any(b"android/support/" in jar.read(n) or b"android/arch/" in jar.read(n) for n in names)


def jetify(main_dir, names):
    """Rewrites the AARs that need it into target/aars/jetified; returns name -> path."""
    paths = {name: os.path.join(main_dir, name) for name in names}
    todo = [name for name in names if name.endswith(".aar") and needs_jetifier(paths[name])]
    if todo:
        out_dir = os.path.join(TARGET, "aars", "jetified")
        os.makedirs(out_dir, exist_ok=True)
        args = []
        for name in todo:
            paths[name] = os.path.join(out_dir, name)
            args += [os.path.join(main_dir, name), paths[name]]
        classpath = os.path.join(TARGET, "jetifier", "*")
        subprocess.run(["java", "-cp", classpath, os.path.join(BASE, "tools", "Jetify.java")] + args, check=True)
    return paths


def unpack_aars():
    main_dir = os.path.join(TARGET, "aars", "main")
    test_dir = os.path.join(TARGET, "aars", "test")
    unpacked = os.path.join(TARGET, "aar-unpacked")
    shutil.rmtree(unpacked, ignore_errors=True)
    res_dirs, packages = [], []
    main_names = set(os.listdir(main_dir)) if os.path.isdir(main_dir) else set()
    aar_paths = jetify(main_dir, sorted(main_names))
    for name in sorted(main_names):
        if not name.endswith(".aar"):
            continue
        dest = os.path.join(unpacked, name[:-4])
        with zipfile.ZipFile(aar_paths[name]) as aar:
            aar.extractall(dest)
            for member in aar.namelist():
                if member == "classes.jar" or (member.startswith("libs/") and member.endswith(".jar")):
                    extract_jar(aar, member, os.path.join(TARGET, "classes"))
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_res(res)
            res_dirs.append(res)
        manifest = os.path.join(dest, "AndroidManifest.xml")
        if os.path.isfile(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            if m and os.path.isdir(res):
                packages.append(m.group(1))
    if os.path.isdir(test_dir):
        for name in sorted(os.listdir(test_dir)):
            if name.endswith(".aar") and name not in main_names:
                with zipfile.ZipFile(os.path.join(test_dir, name)) as aar:
                    for member in aar.namelist():
                        if member == "classes.jar" or (member.startswith("libs/") and member.endswith(".jar")):
                            extract_jar(aar, member, os.path.join(TARGET, "test-classes"))
    return res_dirs, packages


def run_aapt(res_dirs, packages):
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    extra = [p for p in dict.fromkeys(R_PACKAGES + packages) if p != "com.zalletra"]
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-S", RES]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(TARGET, "resources.ap_"),
            "--extra-packages", ":".join(extra)]
    subprocess.run(cmd, check=True)


def write_test_config():
    d = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as fh:
        fh.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        fh.write("android_merged_manifest=%s\n" % MANIFEST)
        if os.path.isdir(ASSETS):
            fh.write("android_merged_assets=%s\n" % ASSETS)
        fh.write("android_custom_package=com.zalletra\n")


def make_standin_network():
    """The stand-in servers' network (stubs/standins/StandIns.java): a hosts file pointing every
    host of stubs/standins/hosts (and this machine's name) at 127.0.0.1 (or the loopback address
    in STANDINS_ADDRESS, so that runs side by side don't share ports), and a self-signed
    certificate for those hosts (target/standins.p12) with a trust store holding it."""
    hosts = [line.split()[1] for line in open(os.path.join(BASE, "stubs", "standins", "hosts")) if line.strip()]
    address = os.environ.get("STANDINS_ADDRESS", "127.0.0.1")
    with open(os.path.join(TARGET, "hosts"), "w") as fh:
        for host in hosts + [socket.gethostname()]:
            fh.write("%s %s\n" % (address, host))
    keystore = os.path.join(TARGET, "standins.p12")
    if os.path.exists(keystore):
        return
    cert = os.path.join(TARGET, "standins.cer")
    trust = os.path.join(TARGET, "standins-trust.p12")
    san = ",".join("dns:" + h for h in hosts)
    common = ["-storetype", "PKCS12", "-storepass", "changeit", "-noprompt"]
    subprocess.check_call(["keytool", "-genkeypair", "-alias", "standins", "-keyalg", "RSA", "-keysize", "2048",
                           "-validity", "3650", "-dname", "CN=standins", "-ext", "SAN=" + san,
                           "-keystore", keystore] + common)
    subprocess.check_call(["keytool", "-exportcert", "-alias", "standins", "-file", cert, "-keystore", keystore] + common)
    subprocess.check_call(["keytool", "-importcert", "-alias", "standins", "-file", cert, "-keystore", trust] + common)


def build_native():
    """The JWM SDK's native library "Lock", which JwmSdkActivity loads: its stand-in
    stubs/jwm/Lock.c, compiled for this machine to target/native/libLock.so."""
    src = os.path.join(BASE, "stubs", "jwm", "Lock.c")
    out = os.path.join(TARGET, "native", "libLock.so")
    if os.path.exists(out) and os.path.getmtime(out) > os.path.getmtime(src):
        return
    os.makedirs(os.path.dirname(out), exist_ok=True)
    subprocess.check_call(["cc", "-shared", "-fPIC", "-o", out, src])


if __name__ == "__main__":
    copy_sources()
    res_dirs, packages = unpack_aars()
    run_aapt(res_dirs, packages)
    write_test_config()
    make_standin_network()
    build_native()
