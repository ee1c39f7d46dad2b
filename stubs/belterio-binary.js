#!/usr/bin/env node
// Stand-in for the completion binary, which no package provides: it reads one JSON request a
// line on stdin and answers one JSON line on stdout. Autocomplete answers with the identifiers of
// the request's own text that extend the one before the cursor, most frequent first; every other
// request is answered with {}. Each request received is appended as one line to the file named
// by BELTERIO_BINARY_LOG, when set.
const fs = require('fs');
const readline = require('readline');

function autocomplete(request) {
  const oldPrefix = (request.before.match(/[A-Za-z_$][\w$]*$/) || [''])[0];
  const counts = new Map();
  if (oldPrefix) {
    for (const word of (request.before + request.after).match(/[A-Za-z_$][\w$]*/g) || []) {
      if (word.startsWith(oldPrefix) && word.length > oldPrefix.length) {
        counts.set(word, (counts.get(word) || 0) + 1);
      }
    }
  }
  let uses = 0;
  counts.forEach((count) => { uses += count; });
  const results = [...counts.entries()]
    .sort((a, b) => b[1] - a[1])
    .slice(0, request.maxResults)
    .map(([word, count]) => ({
      newPrefix: word,
      oldSuffix: '',
      newSuffix: '',
      origin: 'LOCAL',
      completionKind: 'IDENTIFIER',
      detail: Math.round((100 * count) / uses) + '%',
    }));
  return { oldPrefix, results };
}

readline.createInterface({ input: process.stdin }).on('line', (line) => {
  if (process.env.BELTERIO_BINARY_LOG) {
    fs.appendFileSync(process.env.BELTERIO_BINARY_LOG, line + '\n');
  }
  const message = JSON.parse(line);
  const answer = message.kind === 'AutocompleteRequest' ? autocomplete(message.request) : {};
  process.stdout.write(JSON.stringify(answer) + '\n');
});
