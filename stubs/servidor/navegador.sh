#!/bin/sh
# Stand-in for the browser that the updater keeps up to date: it only notes that it ran.
echo "navegador executado em $(date)" >> navegador.log
