#!/usr/bin/env python3
"""Dev tool: walks the POMs of Google's Android artifacts from the given roots and prints a flat list
g:a:v:type (highest version wins), for the pom's explicit AAR/jar list. Usage: flatten.py g:a:v ..."""
import os, re, sys, urllib.request, xml.etree.ElementTree as ET

REPO = "https://repo.maven.apache.org/maven2"
CACHE = "/tmp/pomcache"
WALK = ("androidx.", "com.google.android", "com.google.mlkit", "com.android.billingclient",
        "com.google.firebase", "com.google.android.datatransport", "com.google.android.odml")
SKIP = ("org.jetbrains.kotlin", "org.jetbrains.kotlinx")


def fetch(g, a, v, ext):
    path = f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"
    local = os.path.join(CACHE, path)
    if not os.path.exists(local):
        os.makedirs(os.path.dirname(local), exist_ok=True)
        with urllib.request.urlopen(f"{REPO}/{path}") as r, open(local, "wb") as f:
            f.write(r.read())
    return open(local, "rb").read()


def vkey(v):
    return [int(x) if x.isdigit() else -1 for x in re.split(r"[.\-]", v)]


def strip(tag):
    return tag.split("}")[-1]


def deps(g, a, v):
    root = ET.fromstring(fetch(g, a, v, "pom"))
    kids = {strip(c.tag): c for c in root}
    pack = kids["packaging"].text if "packaging" in kids else "jar"
    out = []
    for d in (kids["dependencies"] if "dependencies" in kids else []):
        f = {strip(c.tag): (c.text or "").strip() for c in d}
        if f.get("scope", "compile") not in ("compile", "runtime") or f.get("optional") == "true":
            continue
        ver = re.sub(r"[\[\]()]", "", f.get("version", "")).split(",")[0]
        out.append((f["groupId"], f["artifactId"], ver, f.get("type", "")))
    return pack, out


def main(roots, pins):
    best, packs = {}, {}
    todo = [r.split(":") for r in roots]
    while todo:
        g, a, v = todo.pop()[:3]
        if g.startswith(SKIP):
            continue
        if (g, a) in pins:
            v = pins[(g, a)]
        if (g, a) in best and vkey(best[(g, a)]) >= vkey(v):
            continue
        best[(g, a)] = v
        if not g.startswith(WALK):
            packs[(g, a)] = "leaf"
            continue
        try:
            pack, ds = deps(g, a, v)
        except Exception as e:
            print(f"MISSING {g}:{a}:{v} {e}", file=sys.stderr)
            del best[(g, a)]
            continue
        packs[(g, a)] = "aar" if pack == "aar" else "jar"
        todo.extend([d[0], d[1], d[2]] for d in ds if d[2])
    for (g, a), v in sorted(best.items()):
        print(f"{g}:{a}:{v}:{packs[(g, a)]}")


if __name__ == "__main__":
    pins = {}
    args = [x for x in sys.argv[1:] if not x.startswith("--pin=")]
    for x in sys.argv[1:]:
        if x.startswith("--pin="):
            g, a, v = x[6:].split(":")
            pins[(g, a)] = v
    main(args, pins)
