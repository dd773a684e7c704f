#!/usr/bin/env python3
"""Dev tool: finds which first-commit files compile, and rewrites the pom's one exclusion list and the README's
list of files left out (with each one's reason).

It compiles src/main/java (plus stubs/java, when present) with kotlinc and then javac, the way the Maven build
does, leaves out each file that fails, and repeats until both pass. It starts from an empty list (pieces such as
A.2.java always stay out) so that files whose gaps were filled come back in. Run `mvn -B -o initialize` first so
that target/classes holds the AAR classes and the R classes. Usage: build-tools/find_excludes.py
"""
import collections, json, os, re, subprocess, sys

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(BASE, "src", "main", "java")
STUBS = os.path.join(BASE, "stubs", "java")
T = os.path.join(BASE, "target")
M2 = os.path.expanduser("~/.m2/repository")
KOTLIN = "2.2.21"


def jar(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.jar"


def classpath():
    out = os.path.join(T, "find-excludes-cp.txt")
    subprocess.run(["mvn", "-B", "-q", "-o", "dependency:build-classpath", f"-Dmdep.outputFile={out}",
                    "-Dmdep.includeScope=compile"], cwd=BASE, check=True)
    jars = [j for j in open(out).read().strip().split(":") if not j.endswith(".aar")]
    return ":".join([os.path.join(T, "classes")] + jars)


def kotlinc_cp():
    for g, a, v in [("org.jetbrains.kotlin", "kotlin-compiler-embeddable", KOTLIN)]:
        subprocess.run(["mvn", "-B", "-q", "-o", "dependency:get", f"-Dartifact={g}:{a}:{v}"], cwd=BASE,
                       capture_output=True)
    return ":".join([jar("org.jetbrains.kotlin", "kotlin-compiler-embeddable", KOTLIN),
                     jar("org.jetbrains.kotlin", "kotlin-daemon-embeddable", KOTLIN),
                     jar("org.jetbrains.kotlin", "kotlin-stdlib", KOTLIN),
                     jar("org.jetbrains.kotlin", "kotlin-script-runtime", KOTLIN),
                     jar("org.jetbrains.kotlin", "kotlin-reflect", "1.6.10"),
                     jar("org.jetbrains.intellij.deps", "trove4j", "1.0.20200330"),
                     jar("org.jetbrains.kotlinx", "kotlinx-coroutines-core-jvm", "1.8.1"),
                     jar("org.jetbrains", "annotations", "13.0")])


def sources():
    files = []
    for root in (SRC, STUBS):
        for d, _, fs in os.walk(root):
            files += [os.path.join(d, f) for f in fs if f.endswith((".java", ".kt"))]
    return files


def rel(p):
    return os.path.relpath(p, SRC)


def run_kotlin(files, kcp, cp, out):
    subprocess.run(["rm", "-rf", out])
    r = subprocess.run(["java", "-Xmx6g", "-cp", kcp, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib",
                        "-no-reflect", "-jvm-target", "17", "-Xskip-prerelease-check", "-Xnullability-annotations=@android.annotation:warn", "-nowarn", "-cp", cp,
                        "-d", out] + files, capture_output=True, text=True, cwd=BASE)
    errs = collections.defaultdict(list)
    for line in (r.stdout + r.stderr).splitlines():
        m = re.match(r"(\S+?\.(?:kt|java)):(\d+):\d+: error: (.*)", line)
        if m:
            errs[os.path.join(BASE, m.group(1))].append(m.group(2) + ": " + m.group(3))
    if r.returncode and not errs:
        sys.exit("kotlinc failed without a file error:\n" + (r.stdout + r.stderr)[-4000:])
    return errs


def run_javac(files, cp, kout, out):
    subprocess.run(["rm", "-rf", out])
    args = os.path.join(T, "find-excludes-javac.txt")
    open(args, "w").write("\n".join(f for f in files if f.endswith(".java")))
    r = subprocess.run(["javac", "-J-Xmx6g", "-nowarn", "-proc:none", "-Xmaxerrs", "100000", "-encoding", "UTF-8",
                        "-cp", kout + ":" + cp, "-d", out, "@" + args], capture_output=True, text=True, cwd=BASE)
    errs, cur = collections.defaultdict(list), None
    for line in (r.stdout + r.stderr).splitlines():
        m = re.match(r"(\S+\.java):(\d+): error: (.*)", line)
        if m:
            cur = os.path.join(BASE, m.group(1))
            errs[cur].append(m.group(2) + ": " + m.group(3))
        else:
            s = re.match(r"\s+symbol:\s+(?:class|variable|method|package)\s+(\S+)", line)
            if s and cur:
                errs[cur][-1] += " {" + s.group(1) + "}"
    return errs


def find():
    cp, kcp = classpath(), kotlinc_cp()
    every = sources()
    out = {f: "split" for f in every if re.search(r"\.\d+\.(java|kt)$", f)}
    while True:
        files = [f for f in every if f not in out]
        errs = run_kotlin(files, kcp, cp, os.path.join(T, "fe-kotlin"))
        if not errs:
            errs = run_javac(files, cp, os.path.join(T, "fe-kotlin"), os.path.join(T, "fe-java"))
            if not errs:
                break
        print(f"{len(errs)} files fail", flush=True)
        for f, e in errs.items():
            if f.startswith(STUBS):
                sys.exit(f"a stand-in in stubs/ fails to compile: {f}: {e[:3]}")
            out[f] = " | ".join(e)
        cascade(every, out, cp)
    return out


def cascade(every, out, cp):
    """Leaves out at once each file that imports a class whose only file is left out (it would fail next pass)."""
    if not hasattr(cascade, "lib"):
        import zipfile
        cascade.lib = set()
        for j in cp.split(":"):
            if j.endswith(".jar") and os.path.exists(j):
                cascade.lib |= {n[:-6].replace("/", ".") for n in zipfile.ZipFile(j).namelist() if n.endswith(".class")}
            elif os.path.isdir(j):
                for d, _, fs in os.walk(j):
                    cascade.lib |= {os.path.relpath(os.path.join(d, n), j)[:-6].replace("/", ".") for n in fs
                                    if n.endswith(".class")}
    where = collections.defaultdict(set)
    for f in every:
        root = SRC if f.startswith(SRC) else STUBS
        where[os.path.relpath(f, root).rsplit(".", 1)[0].replace("/", ".")].add(f)
    changed = True
    while changed:
        changed = False
        for f in every:
            if f in out:
                continue
            for n, line in enumerate(open(f, encoding="utf-8", errors="replace"), 1):
                m = re.match(r"import\s+([\w.]+)", line)
                if m and where.get(m.group(1)) and all(g in out for g in where[m.group(1)]) \
                        and m.group(1) not in cascade.lib:
                    out[f] = f"{n}: cannot find symbol {{{m.group(1).split('.')[-1]}}}"
                    changed = True
                    break


def reason(f, r, names):
    if r == "split":
        base = re.sub(r"\.\d+\.(java|kt)$", "", os.path.basename(f))
        return f"a piece of `{base}`; its members are not yet moved into `{base}.java`"
    src = open(f, encoding="utf-8").read()
    pkg = os.path.dirname(rel(f))
    imports = re.findall(r"^import\s+([\w.]+)", src, re.M)
    syms = []
    for m in re.finditer(r"unresolved reference '([\w$]+)'|\{([\w.$]+)\}|package ([\w.]+) does not exist", r):
        s = (m.group(1) or m.group(2) or m.group(3)).split("(")[0]
        if s not in syms:
            syms.append(s)

    def intree(sym):
        n = sym.split(".")[-1]
        cands = {pkg + "/" + n} | {i.replace(".", "/") for i in imports if i.endswith("." + n)}
        if "." in sym:
            cands.add(sym.replace(".", "/"))
        return any(c + ".java" in names[n] or c + ".kt" in names[n] for c in cands)

    def listed(xs):
        return ", ".join(f"`{x}`" for x in xs[:6]) + (" …" if len(xs) > 6 else "")
    missing = [s for s in syms if s[0].isupper() and not intree(s)]
    missing += [s for s in syms if "." in s and not s[0].isupper() and not os.path.isdir(os.path.join(SRC, *s.split(".")))]
    left = [s for s in syms if s[0].isupper() and intree(s) and s.split(".")[-1] + ".java" != os.path.basename(f)]
    members = [s for s in syms if "." not in s and not s[0].isupper()]
    bits = []
    if missing:
        bits.append("uses what the first commit lacks: " + listed(missing))
    if left:
        bits.append("needs classes left out of the build: " + listed(left))
    if members and not bits:
        bits.append("calls members that its types lack: " + listed(members))
    if not bits:
        other = []
        for p in r.split(" | "):
            p = re.sub(r"^\d+: ", "", p)[:160]
            if p not in other:
                other.append(p)
        bits.append("does not compile as written: " + "; ".join(other[:2]))
    return "; ".join(bits)


def main():
    out = find()
    excluded = sorted(rel(f) for f in out if f.startswith(SRC))
    names = collections.defaultdict(set)
    for f in sources():
        if f.startswith(SRC):
            names[re.sub(r"\.(java|kt)$", "", os.path.basename(f))].add(rel(f))
    subprocess.run([sys.executable, os.path.join(BASE, "build-tools", "set_excludes.py")],
                   input="\n".join(excluded), text=True, cwd=BASE, check=True)
    lines = [f"- `{rel(f)}`: {reason(f, out[f], names)}" for f in sorted(out, key=rel) if f.startswith(SRC)]
    readme = open(os.path.join(BASE, "README.md"), encoding="utf-8").read()
    head, _, _ = readme.partition("\n## First-commit files not in the build\n")
    readme = (head + "\n## First-commit files not in the build\n\n"
              f"Each of these {len(lines)} files is left out of the build for the reason given (classes or members "
              "that the first\ncommit lacks, or files that need them); the issues that supply those classes bring "
              "them in.\n\n" + "\n".join(lines) + "\n")
    open(os.path.join(BASE, "README.md"), "w", encoding="utf-8").write(readme)
    json.dump({rel(f): r for f, r in out.items()}, open(os.path.join(T, "excludes.json"), "w"), indent=1)
    print(f"{len(excluded)} files left out; pom.xml and README.md rewritten; errors in target/excludes.json")


main()
