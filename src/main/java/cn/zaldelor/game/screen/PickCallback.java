/*
 * World-query callback for BodyEditorScreen. The first fixture not on the player body whose shape
 * contains the editor's touchPoint sets pickedBody and ends the query by returning false; other
 * fixtures return true so the query continues.
 */
package cn.zaldelor.game.screen;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;

final class PickCallback implements QueryCallback {
    final BodyEditorScreen editor;

    PickCallback(BodyEditorScreen bodyeditorscreen) {
        this.editor = bodyeditorscreen;
    }

    @Override
    public final boolean reportFixture(Fixture fixture) {
        if (fixture.getBody() != this.editor.playerBody && fixture.testPoint(this.editor.touchPoint.x, this.editor.touchPoint.y)) {
            this.editor.pickedBody = fixture.getBody();
            return false;
        }
        return true;
    }
}
