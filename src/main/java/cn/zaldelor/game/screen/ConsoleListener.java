/*
 * Passes text submitted in the editor's input dialog straight to addBodyFromText; a cancelled
 * dialog adds nothing.
 */
package cn.zaldelor.game.screen;

final class ConsoleListener implements com.badlogic.gdx.Input.TextInputListener {
    final BodyEditorScreen editor;

    ConsoleListener(BodyEditorScreen bodyeditorscreen) {
        this.editor = bodyeditorscreen;
    }

    @Override
    public final void input(String text) {
        this.editor.addBodyFromText(text);
    }

    @Override
    public final void canceled() {
    }
}
