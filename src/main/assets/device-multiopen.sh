#!/system/bin/sh
# Multi-open on a rooted phone: each copy of an app lives in a managed work-profile user of its own,
# named "multiopen", made and driven with Android's pm and am. Run through su as
#   sh device-multiopen.sh work <command> [args]
set -e

# The ids of the work users, one a line.
work_users() {
    pm list users | sed -n 's/.*UserInfo{\([0-9][0-9]*\):multiopen:.*/\1/p'
}

# "<userId>:<package>" for each app installed in a work user.
list_all() {
    for u in $(work_users); do
        pm list packages -3 --user "$u" | sed -n "s/^package:/$u:/p"
    done
}

# The work users that hold package $1.
users_of() {
    list_all | awk -F: -v p="$1" '$2 == p { print $1 }'
}

launch() {
    am start-user "$1" >/dev/null
    am start --user "$1" -a android.intent.action.MAIN -c android.intent.category.LAUNCHER -p "$2"
}

if [ "$1" != work ]; then
    echo "usage: $0 work create|start|start-user|list|list-all|remove|id|uninstall|uninstall-user [args]" >&2
    exit 2
fi
shift
cmd=$1
[ $# -gt 0 ] && shift
case "$cmd" in
    create)
        [ -n "$1" ] || { echo "create: package missing" >&2; exit 2; }
        out=$(pm create-user --profileOf 0 --managed multiopen)
        u=${out##* }
        am start-user "$u" >/dev/null
        pm install-existing --user "$u" "$1" >/dev/null
        echo "$u:$1"
        ;;
    start)
        u=$(users_of "$1" | head -n 1)
        [ -n "$u" ] || { echo "start: $1 has no work copy" >&2; exit 1; }
        launch "$u" "$1"
        ;;
    start-user) launch "$1" "$2" ;;
    list) list_all | cut -d: -f2 | sort -u ;;
    list-all) list_all ;;
    remove)
        for u in $(work_users); do pm remove-user "$u"; done
        ;;
    id) work_users ;;
    uninstall)
        for u in $(users_of "$1"); do pm uninstall --user "$u" "$1"; done
        ;;
    uninstall-user) pm uninstall --user "$1" "$2" ;;
    *)
        echo "unknown command: $cmd" >&2
        exit 2
        ;;
esac
