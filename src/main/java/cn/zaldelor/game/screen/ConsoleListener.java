package cn.zaldelor.game.screen;

final class ConsoleListener implements com.badlogic.gdx.m {
    final BodyEditorScreen editor;

    ConsoleListener(BodyEditorScreen bodyeditorscreen) {
        this.editor = bodyeditorscreen;
    }

    /**
     * Forwards prompt text unchanged. addBodyFromText ignores null.
     */
    @Override
    public final void a(String text) {
        this.editor.addBodyFromText(text);
    }
}
