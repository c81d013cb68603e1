#!/usr/bin/env python3
# Stand-in for the Windows host: the programs the checker runs (cmd, powershell, reg, wmic, netsh,
# query, rundll32, ...) answer from a machine profile, the folder named by $STUB_PROFILE:
#   registry.txt  "[KEY]" lines, then "Name<TAB>TYPE<TAB>data" value lines; reg really queries it
#   commands.txt  ">>> command text" lines, each followed by the output of that command
# machines/common/commands.txt answers what the profile doesn't. A command that neither holds
# prints nothing and exits 1, so the checker's own fallbacks run. Not part of the program.
import os, re, subprocess, sys

HERE = os.path.dirname(os.path.abspath(__file__))
PROFILES = [os.environ.get("STUB_PROFILE", ""), os.path.join(HERE, "machines", "common")]
HIVES = {"HKLM": "HKEY_LOCAL_MACHINE", "HKCU": "HKEY_CURRENT_USER", "HKCR": "HKEY_CLASSES_ROOT", "HKU": "HKEY_USERS"}


def norm(text):
    # Runtime.exec(String) splits on whitespace and Windows joins the pieces back: compare the
    # command lines without quotes and with single spaces.
    return " ".join(text.replace('"', " ").split()).lower()


def answer(text, stream=sys.stdout):
    for profile in PROFILES:
        path = os.path.join(profile, "commands.txt")
        if not os.path.isfile(path):
            continue
        out, found = [], False
        for line in open(path, encoding="utf-8"):
            if line.startswith(">>> "):
                if found:
                    break
                found = norm(line[4:]) == norm(text)
            elif found:
                out.append(line)
        if found:
            stream.write("".join(out).replace("\n", "\r\n"))
            return 0
    if os.environ.get("STUB_LOG"):
        with open(os.environ["STUB_LOG"], "a") as log:
            log.write(text + "\n")
    return 1


def registry():
    keys = {}
    for profile in PROFILES:
        path = os.path.join(profile, "registry.txt")
        if not os.path.isfile(path):
            continue
        current = None
        for line in open(path, encoding="utf-8"):
            line = line.rstrip("\n")
            if line.startswith("["):
                current = line[1:-1]
                keys.setdefault(current.lower(), (current, []))
                parts = current.split("\\")
                for i in range(1, len(parts)):  # parents exist too
                    keys.setdefault("\\".join(parts[:i]).lower(), ("\\".join(parts[:i]), []))
            elif line.strip() and current:
                keys[current.lower()][1].append(line.split("\t"))
    return keys


def reg(text):
    # reg query KEY [/v NAME] [/s]
    args = split_quoted(text)[1:]
    if len(args) < 2 or args[0].lower() != "query":
        return 1
    hive, _, rest = args[1].partition("\\")
    key = HIVES.get(hive.upper(), hive) + ("\\" + rest if rest else "")
    opts = [a.lower() for a in args[2:]]
    name = args[2 + opts.index("/v") + 1] if "/v" in opts else None
    recurse = "/s" in opts
    keys = registry()
    if key.lower() not in keys:
        sys.stderr.write("ERROR: The system was unable to find the specified registry key or value.\r\n")
        return 1
    # Keys print as queried, with their subkeys' own names appended.
    subkeys = lambda k: sorted(k + "\\" + v[0].rsplit("\\", 1)[1] for kk, v in keys.items()
                               if kk.startswith(k.lower() + "\\") and "\\" not in kk[len(k) + 1:])
    out, matches = [""], 0
    todo = [key]
    while todo:
        k = todo.pop(0)
        shown = [v for v in keys[k.lower()][1] if name is None or v[0].lower() == name.lower()]
        if shown:
            out.append(k)
            out += ["    %s    %s    %s" % (v[0], v[1], v[2] if len(v) > 2 else "") for v in shown]
            out.append("")
            matches += len(shown)
        if recurse:
            todo = subkeys(k) + todo
        elif name is None:
            out += subkeys(k)
    if name is not None and matches == 0:
        sys.stderr.write("ERROR: The system was unable to find the specified registry key or value.\r\n")
        return 1
    if recurse:
        out.append("End of search: %d match(es) found." % matches)
    sys.stdout.write("\r\n".join(out) + "\r\n")
    return 0


def run(text):
    words = text.split()
    if not words:
        return 1
    program = os.path.basename(words[0].replace("\\", "/")).lower()
    if program.endswith(".exe") and program not in ("cmd.exe", "powershell.exe"):
        if answer("exe " + program) == 0:  # a helper .exe copied from /assets
            return 0
    if program == "java":  # a profile's java answers on stderr, as java -version prints; else the real one
        return 0 if answer(text, sys.stderr) == 0 else subprocess.call(words)
    if answer(text) == 0:
        return 0
    if program == "reg":
        return reg(text)
    if program in ("cmd", "cmd.exe"):
        return cmd(words[1:])
    if program in ("powershell", "powershell.exe"):
        return powershell(words[1:])
    return 1


def split_quoted(text):
    return [a.strip('"') for a in re.findall(r'"[^"]*"|\S+', text)]


def cmd(args):
    if args and args[0].lower() in ("/c", "/k"):
        args = args[1:]
    elif args and args[0].lower().startswith("/c"):
        args = [args[0][2:]] + args[1:]
    return run(" ".join(args))


def powershell(args):
    if args and args[0].lower() in ("-command", "/c", "-c"):
        args = args[1:]
    elif args and args[0].lower() == "-file":
        return answer("file " + re.sub(r"\d+\.ps1$", ".ps1", os.path.basename(" ".join(args[1:]).replace("\\", "/"))))
    text = " ".join(args).strip()
    if len(text) > 1 and text[0] == text[-1] == '"':
        text = text[1:-1]
    return answer(text)


def main():
    program = os.path.basename(sys.argv[0]).lower()
    args = sys.argv[1:]
    if program == "rundll32":
        print("rundll32 opens: " + " ".join(args[1:]))
        if os.environ.get("STUB_LOG"):
            with open(os.environ["STUB_LOG"], "a") as log:
                log.write("rundll32 " + " ".join(args) + "\n")
        return 0
    if program in ("cmd", "cmd.exe"):
        return cmd(args)
    if program in ("powershell", "powershell.exe"):
        return powershell(args)
    return run(" ".join([program] + args))


if __name__ == "__main__":
    sys.exit(main())
