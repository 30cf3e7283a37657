import java.util.TimerTask;

/**
 * Runs on the canvas's timer while a navigation key is held, and repeats the one move the canvas
 * flagged for that key.
 */
final class KeyRepeatTask extends TimerTask {

  HexEditorCanvas canvas;

  KeyRepeatTask(HexEditorCanvas parent) {
    canvas = parent;
  }

  public final void run() {
    if (canvas.leftHeld) {
      --canvas.cursor;
    } else if (canvas.rightHeld) {
      ++canvas.cursor;
    } else if (canvas.downHeld) {
      canvas.cursor += canvas.columns;
    } else if (canvas.upHeld) {
      canvas.cursor -= canvas.columns;
    } else if (canvas.gameDownHeld) {
      canvas.scrollPage(false);
    } else if (canvas.gameUpHeld) {
      canvas.scrollPage(true);
    }
    canvas.clampCursor();
    canvas.drawGrid();
  }
}
