// The 2048 puzzle of every page: the page's body names its size, and window.Android (MainActivity's
// JSInterface) keeps the best score and the saved games. The board is an array of n * n numbers, 0 when empty.
(function (exports) {
  var LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;

  // Slides one line towards its start: equal neighbours merge once, and their sums are the gain.
  function slide(line) {
    var tiles = line.filter(Boolean), out = [], gain = 0;
    for (var i = 0; i < tiles.length; i++) {
      if (tiles[i] === tiles[i + 1]) {
        out.push(tiles[i] * 2);
        gain += tiles[i++] * 2;
      } else {
        out.push(tiles[i]);
      }
    }
    while (out.length < line.length) out.push(0);
    return { line: out, gain: gain };
  }

  function move(board, n, dir) {
    var next = board.slice(), gain = 0;
    for (var a = 0; a < n; a++) {
      var cells = [];
      for (var b = 0; b < n; b++) {
        var k = dir === RIGHT || dir === DOWN ? n - 1 - b : b;
        cells.push(dir === LEFT || dir === RIGHT ? a * n + k : k * n + a);
      }
      var slid = slide(cells.map(function (c) { return board[c]; }));
      cells.forEach(function (c, j) { next[c] = slid.line[j]; });
      gain += slid.gain;
    }
    return { board: next, gain: gain, moved: next.some(function (v, c) { return v !== board[c]; }) };
  }

  function canMove(board, n) {
    return board.some(function (v, c) {
      return !v || (c % n < n - 1 && v === board[c + 1]) || v === board[c + n];
    });
  }

  // Puts a 2, or one time in ten a 4, on a random empty cell.
  function addTile(board, random) {
    var empty = [];
    board.forEach(function (v, c) { if (!v) empty.push(c); });
    if (empty.length) board[empty[Math.floor(random() * empty.length)]] = random() < 0.9 ? 2 : 4;
  }

  function Game(n, android, render, random) {
    this.n = n;
    this.android = android;
    this.render = render;
    this.random = random || Math.random;
    this.best = Number(android.getBestScore()) || 0;
    if (!this.show(android.getGameState())) this.newGame();
  }

  Game.prototype = {
    // Shows a saved state; false when there is none.
    show: function (state) {
      if (state == null) return false;
      var saved = JSON.parse(state);
      this.board = saved.board;
      this.score = saved.score;
      this.render(this);
      return true;
    },
    save: function () {
      var state = JSON.stringify({ board: this.board, score: this.score });
      this.android.setGameState(state);
      this.render(this);
    },
    newGame: function () {
      this.board = new Array(this.n * this.n).fill(0);
      this.score = 0;
      addTile(this.board, this.random);
      addTile(this.board, this.random);
      this.android.setGameState(null);
      this.save();
    },
    move: function (dir) {
      var result = move(this.board, this.n, dir);
      if (!result.moved) return;
      this.board = result.board;
      this.score += result.gain;
      addTile(this.board, this.random);
      if (this.score > this.best) {
        this.best = this.score;
        this.android.setBestScore(String(this.best));
      }
      this.save();
    },
    back: function () {
      if (!this.show(this.android.getPreviousGameState())) this.newGame();
    },
    message: function () {
      if (!canMove(this.board, this.n)) return 'Game over!';
      return Math.max.apply(null, this.board) >= 2048 ? 'You made 2048! Play on.' : '';
    }
  };

  exports.slide = slide;
  exports.move = move;
  exports.canMove = canMove;
  exports.Game = Game;

  if (typeof document === 'undefined') return;
  document.addEventListener('DOMContentLoaded', function () {
    var n = Number(document.body.dataset.size);
    document.body.innerHTML = '<h1>2048</h1><p>Score <b id="score"></b> Best <b id="best"></b></p>' +
        '<p><button id="new">New Game</button> <button id="back">Back</button></p>' +
        '<div id="board" style="grid-template-columns: repeat(' + n + ', 1fr); font-size: ' + 32 / n + 'vmin"></div>' +
        '<p id="message"></p>';
    function byId(id) { return document.getElementById(id); }
    var game = new Game(n, window.Android, function (g) {
      byId('board').innerHTML = g.board.map(function (v) {
        return v ? '<div style="background: hsl(' + Math.log2(v) * 30 + ', 80%, 75%)">' + v + '</div>' : '<div></div>';
      }).join('');
      byId('score').textContent = g.score;
      byId('best').textContent = g.best;
      byId('message').textContent = g.message();
    });
    byId('new').onclick = function () { game.newGame(); };
    byId('back').onclick = function () { game.back(); };
    var keys = { ArrowLeft: LEFT, ArrowRight: RIGHT, ArrowUp: UP, ArrowDown: DOWN };
    document.addEventListener('keydown', function (e) {
      if (e.key in keys) {
        e.preventDefault();
        game.move(keys[e.key]);
      }
    });
    var start;
    document.addEventListener('touchstart', function (e) { start = e.touches[0]; });
    document.addEventListener('touchmove', function (e) { e.preventDefault(); }, { passive: false });
    document.addEventListener('touchend', function (e) {
      var dx = e.changedTouches[0].clientX - start.clientX, dy = e.changedTouches[0].clientY - start.clientY;
      if (Math.max(Math.abs(dx), Math.abs(dy)) < 20) return;
      game.move(Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? LEFT : RIGHT) : (dy < 0 ? UP : DOWN));
    });
  });
})(typeof module === 'undefined' ? {} : module.exports);
