// Tic-tac-toe for two players on one device, shared by the five pages. "Android" and
// "myfunctiomarket" are the bridges that TicTacToeActivity registers.
var MORE_GAMES = "market://search?q=tic+tac+toe&c=apps";
var LINES = [[0, 1, 2], [3, 4, 5], [6, 7, 8], [0, 3, 6], [1, 4, 7], [2, 5, 8], [0, 4, 8], [2, 4, 6]];
// The saved status fields as the activity sent them: 0, 1 and 2 are the X wins, O wins and draws,
// 15 is "show" or "hide" for the welcome, and the last one is the network state, never saved.
var fields = [];
var board, turn, over;

function $(id) { return document.getElementById(id); }

function status() { return fields.slice(0, -1).join("^"); }

function showScores() {
    $("score").textContent = "X " + fields[0] + " \u00b7 O " + fields[1] + " \u00b7 Draws " + fields[2];
}

function newGame() {
    board = ["", "", "", "", "", "", "", "", ""];
    turn = "X";
    over = false;
    for (var i = 0; i < 9; i++) $("c" + i).textContent = "";
    $("turn").textContent = "X to play";
}

function result() {
    for (var i = 0; i < LINES.length; i++) {
        var a = board[LINES[i][0]], b = board[LINES[i][1]], c = board[LINES[i][2]];
        if (a && a == b && b == c) return a + " wins";
    }
    return board.indexOf("") == -1 ? "Draw" : "";
}

function play(i) {
    if (over) return newGame();
    if (board[i]) return;
    board[i] = turn;
    $("c" + i).textContent = turn;
    $("c" + i).className = "cell " + turn;
    var text = result();
    if (!text) {
        turn = turn == "X" ? "O" : "X";
        $("turn").textContent = turn + " to play";
        return;
    }
    over = true;
    var f = text == "X wins" ? 0 : text == "O wins" ? 1 : 2;
    fields[f] = String(Number(fields[f]) + 1);
    showScores();
    $("turn").textContent = text + " - tap to play again";
    Android.androidToastJS(text);
    Android.androidSavePrefX1(status());
}

function loadsharedpref(s) {
    loadsharedprefnew(s);
    $("welcome").hidden = fields[15] != "show";
}

function loadsharedprefnew(s) {
    fields = s.split("^");
    showScores();
}

function closeWelcome(forGood) {
    $("welcome").hidden = true;
    if (forGood) {
        fields[15] = "hide";
        Android.androidSavePrefX1(status());
    }
}

function showPopup() {
    $("more").hidden = true;
    $("menu").hidden = false;
    Android.FromHtmlLoadNetM();
}

function menu(choice) {
    $("menu").hidden = true;
    if (choice == "new") newGame();
    if (choice == "reset") {
        fields[0] = fields[1] = fields[2] = "0";
        Android.androidSavePrefX(status());
    }
    if (choice == "more") myfunctiomarket.openAndroidDialog(MORE_GAMES);
    if (choice == "exit") Android.FromHtmlLoadNetX();
}

function loadNetStatH(state) { $("morelink").hidden = state != "on"; }

function loadNetStatM(state) { $("more").hidden = state != "on"; }

function loadNetStatX(state) {
    if (state == "on") Android.exitTTGameInterstital();
    else Android.exitTTGame();
}

window.onload = function () {
    var cells = "";
    for (var i = 0; i < 9; i++) cells += '<div class="cell" id="c' + i + '" onclick="play(' + i + ')"></div>';
    document.body.innerHTML = '<div id="score"></div><div id="board">' + cells + '</div><div id="turn"></div>'
        + '<a id="morelink" hidden onclick="menu(\'more\')">More games</a>'
        + '<div class="box" id="welcome" hidden><p>X and O take turns: tap a square to place your mark. '
        + 'Three in a row wins; a full board is a draw. After a result, tap the board for a new game.</p>'
        + '<button onclick="closeWelcome(false)">OK</button>'
        + '<button onclick="closeWelcome(true)">Don\'t show again</button></div>'
        + '<div class="box" id="menu" hidden><button onclick="menu(\'new\')">New game</button>'
        + '<button onclick="menu(\'reset\')">Reset scores</button>'
        + '<button id="more" onclick="menu(\'more\')">More games</button>'
        + '<button onclick="menu(\'exit\')">Exit</button></div>';
    newGame();
    Android.FromHtmlLoad();
    Android.FromHtmlLoadNetH();
};
