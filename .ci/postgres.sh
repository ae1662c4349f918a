#!/usr/bin/env bash
# Starts a PostgreSQL server on 127.0.0.1:5432 for the JDBC session manager test
# (JdbcSessionManagerTest): installs Debian's postgresql when it is missing, creates a
# trust-auth cluster in a temporary folder, starts it and creates the test's user and database
# (PGUSER / PGDATABASE, both "servletexec" by default).
set -euo pipefail

PGPORT=${PGPORT:-5432}
PGUSER=${PGUSER:-servletexec}
PGDATABASE=${PGDATABASE:-servletexec}

SUDO=
[ "$(id -u)" -ne 0 ] && SUDO=sudo

if ! ls -d /usr/lib/postgresql/*/bin >/dev/null 2>&1; then
    $SUDO apt-get update
    $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)

if "$PGBIN/pg_isready" -q -h 127.0.0.1 -p "$PGPORT" 2>/dev/null; then
    echo "postgres.sh: a server already listens on 127.0.0.1:$PGPORT"
else
    DATA=$(mktemp -d /tmp/se-pgdata.XXXXXX)
    # initdb and the server refuse to run as root: then they run as the postgres user
    RUN=()
    if [ "$(id -u)" -eq 0 ]; then
        chown postgres "$DATA"
        RUN=(runuser -u postgres --)
    fi
    ${RUN[@]+"${RUN[@]}"} "$PGBIN/initdb" -D "$DATA" -A trust -U postgres >/dev/null
    ${RUN[@]+"${RUN[@]}"} "$PGBIN/pg_ctl" -D "$DATA" -l "$DATA/server.log" -w \
        -o "-c listen_addresses=127.0.0.1 -p $PGPORT -k $DATA" start
fi

psql="$PGBIN/psql -h 127.0.0.1 -p $PGPORT -U postgres -v ON_ERROR_STOP=1 -qtA"
if [ -z "$($psql -c "SELECT 1 FROM pg_roles WHERE rolname = '$PGUSER'")" ]; then
    $psql -c "CREATE USER \"$PGUSER\" PASSWORD '${PGPASSWORD:-servletexec}'"
fi
if [ -z "$($psql -c "SELECT 1 FROM pg_database WHERE datname = '$PGDATABASE'")" ]; then
    $psql -c "CREATE DATABASE \"$PGDATABASE\" OWNER \"$PGUSER\""
fi
echo "postgres.sh: database $PGDATABASE of user $PGUSER on 127.0.0.1:$PGPORT"
