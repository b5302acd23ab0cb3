#!/bin/bash
# Starts a private MariaDB in its Oracle mode on 127.0.0.1:3307 and loads src/main/resources/webmaster.sql.
# Safe to run twice: a running server only gets the schema loaded again.
set -e
cd "$(dirname "$0")/.."
D=${DB_DIR:-/tmp/lb2-db}
command -v mariadbd >/dev/null || PATH=$PATH:/usr/sbin
if ! command -v mariadbd >/dev/null; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
SQL="mariadb --no-defaults -uroot --socket=$D/sock"
if ! $SQL -e 'select 1' >/dev/null 2>&1; then
	[ -d "$D/mysql" ] || mariadb-install-db --no-defaults --datadir="$D" --user=root --lower-case-table-names=1 >/dev/null
	nohup mariadbd --no-defaults --datadir="$D" --socket="$D/sock" --pid-file="$D/pid" --port=3307 \
		--bind-address=127.0.0.1 --user=root --lower-case-table-names=1 --sql-mode=ORACLE >"$D/log" 2>&1 &
	for i in $(seq 60); do $SQL -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi
$SQL < src/main/resources/webmaster.sql
$SQL < src/main/resources/example.sql
$SQL -e "CREATE USER IF NOT EXISTS lb@'127.0.0.1' IDENTIFIED BY 'lb'; GRANT ALL ON webmaster.* TO lb@'127.0.0.1';"
echo "MariaDB on 127.0.0.1:3307 ($D), schema webmaster loaded"
