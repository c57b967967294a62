const test = require('node:test');
const assert = require('node:assert');
const { slide, move, canMove, Game } = require('../../main/assets/2048.js');

const LEFT = 0, RIGHT = 1, DOWN = 3;

test('rules', async (t) => {
  await t.test('each tile merges once a move and the merged values are the gain', () => {
    assert.deepStrictEqual(slide([2, 2, 2, 2]), { line: [4, 4, 0, 0], gain: 8 });
    assert.deepStrictEqual(slide([2, 2, 4, 0]), { line: [4, 4, 0, 0], gain: 4 });
  });
  await t.test('rows and columns slide the way of the move', () => {
    const board = [2, 0, 2, 0, 0, 0, 4, 0, 0];
    assert.deepStrictEqual(move(board, 3, RIGHT), { board: [0, 0, 4, 0, 0, 0, 0, 0, 4], gain: 4, moved: true });
    assert.deepStrictEqual(move(board, 3, DOWN).board, [0, 0, 0, 2, 0, 0, 4, 0, 2]);
  });
  await t.test('no move is left only when the board is full and no neighbours are equal', () => {
    assert.strictEqual(canMove([2, 4, 4, 2], 2), false);
    assert.strictEqual(canMove([2, 4, 2, 8], 2), true);
    assert.strictEqual(canMove([2, 2, 4, 8], 2), true);
    assert.strictEqual(canMove([2, 4, 0, 2], 2), true);
  });
});

// A plain object with JSInterface's methods, keeping its history as MainActivity does.
function android(states, best) {
  return {
    states, best,
    getBestScore() { return this.best; },
    setBestScore(score) { this.best = score; },
    getGameState() { return this.states.length ? this.states[0] : null; },
    setGameState(state) { if (state === null) this.states = []; else this.states.unshift(state); },
    getPreviousGameState() { return this.states.length > 1 ? (this.states.shift(), this.states[0]) : null; }
  };
}

test('page', async (t) => {
  const saved = JSON.stringify({ board: [2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], score: 12 });
  await t.test('resumes, saves each move, raises the best and goes back', () => {
    const bridge = android([saved], '10');
    const shown = [];
    const game = new Game(4, bridge, (g) => shown.push(g.score), () => 0);
    assert.deepStrictEqual(shown, [12]);
    game.move(LEFT);
    assert.deepStrictEqual(game.board.slice(0, 4), [4, 2, 0, 0]);
    assert.strictEqual(bridge.best, '16');
    assert.deepStrictEqual(JSON.parse(bridge.states[0]), { board: game.board, score: 16 });
    game.move(LEFT);
    assert.strictEqual(bridge.states.length, 2);
    game.back();
    assert.strictEqual(game.score, 12);
  });
  await t.test('a new game on load with no state and on Back with none before it', () => {
    let bridge = android([], '0');
    new Game(4, bridge, () => {});
    assert.strictEqual(JSON.parse(bridge.states[0]).board.filter(Boolean).length, 2);
    const game = new Game(4, bridge = android([saved], '0'), () => {});
    game.back();
    assert.strictEqual(game.score, 0);
    assert.deepStrictEqual(bridge.states, [JSON.stringify({ board: game.board, score: 0 })]);
  });
  await t.test('says when the game is over', () => {
    const full = JSON.stringify({ board: [2, 4, 8, 16, 16, 8, 4, 2, 2, 4, 8, 16, 16, 8, 4, 2], score: 0 });
    assert.strictEqual(new Game(4, android([full], '0'), () => {}).message(), 'Game over!');
  });
});
