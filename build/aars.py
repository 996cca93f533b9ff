#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied and runs aapt (v1).

Usage (maven-antrun-plugin, from the project root): aars.py TARGET AAPT FRAMEWORK_RES
- TARGET/aar/main/*.aar: classes.jar and libs/*.jar go into TARGET/classes
- TARGET/aar/test/*.aar not in main (test-only): into TARGET/test-classes
- aapt makes TARGET/generated-sources/r (R of the app, com.foodsearchx and each AAR
  package with resources) and TARGET/resources.ap_ (read by Robolectric).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE_ALIAS = "com.foodsearchx"


def unpack(aar, dest):
    if not os.path.isdir(dest) or os.path.getmtime(aar) > os.path.getmtime(dest):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)


def copy_classes(jar, out):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith("/") or name.endswith("module-info.class"):
                continue
            if name.startswith("META-INF/") and not name.startswith("META-INF/services/"):
                continue
            path = os.path.join(out, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = z.read(name)
            if name.startswith("META-INF/services/") and os.path.exists(path):
                with open(path, "rb") as f:
                    old = f.read()
                if data in old:
                    continue
                data = old.rstrip(b"\n") + b"\n" + data
            with open(path, "wb") as f:
                f.write(data)


def package_of(manifest):
    with open(manifest, encoding="utf-8") as f:
        m = re.search(r'\bpackage\s*=\s*"([^"]+)"', f.read())
    return m.group(1) if m else None


def has_res(d):
    res = os.path.join(d, "res")
    if os.path.isdir(res) and any(os.scandir(res)):
        return True
    rtxt = os.path.join(d, "R.txt")
    return os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0


def main():
    target, aapt, framework = sys.argv[1:4]
    main_dir = os.path.join(target, "aar", "main")
    test_dir = os.path.join(target, "aar", "test")
    main_aars = sorted(f for f in os.listdir(main_dir) if f.endswith(".aar"))
    test_aars = []
    if os.path.isdir(test_dir):
        test_aars = sorted(f for f in os.listdir(test_dir)
                           if f.endswith(".aar") and f not in main_aars)

    res_dirs, packages = [], []
    for folder, names, out in ((main_dir, main_aars, "classes"), (test_dir, test_aars, "test-classes")):
        for name in names:
            dest = os.path.join(target, "aar-unpacked", name[:-4])
            unpack(os.path.join(folder, name), dest)
            jars = [os.path.join(dest, "classes.jar")]
            libs = os.path.join(dest, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
            for jar in jars:
                if os.path.isfile(jar):
                    copy_classes(jar, os.path.join(target, out))
            if out != "classes":
                continue
            if os.path.isdir(os.path.join(dest, "res")):
                res_dirs.append(os.path.join(dest, "res"))
            pkg = package_of(os.path.join(dest, "AndroidManifest.xml"))
            if pkg and has_res(dest) and pkg not in packages:
                packages.append(pkg)

    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = [aapt, "package", "-f", "-m", "--auto-add-overlay",
           "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for r in res_dirs:
        cmd += ["-S", r]
    cmd += ["-I", framework, "-J", gen,
            "--extra-packages", ":".join([APP_PACKAGE_ALIAS] + packages),
            "-F", os.path.join(target, "resources.ap_")]
    try:
        proc = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT)
    except OSError as e:
        sys.exit("aars.py: cannot run %s (%s): install it with apt-get install aapt android-framework-res" % (aapt, e))
    if proc.returncode != 0:
        sys.stdout.write(proc.stdout.decode("utf-8", "replace"))
        with open(os.path.join(target, "aapt-command.txt"), "w") as f:
            f.write(" ".join(cmd) + "\n")
        sys.exit("aars.py: aapt failed (exit %d); its command is in %s/aapt-command.txt"
                 % (proc.returncode, target))
    print("aars.py: %d AARs (%d test-only), R for %d packages, %s"
          % (len(main_aars) + len(test_aars), len(test_aars), len(packages) + 2,
             os.path.join(target, "resources.ap_")))


if __name__ == "__main__":
    main()
