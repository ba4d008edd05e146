/*
 * Edits physics bodies on top of PhysicsScene. Touching a body attaches a mouse joint anchored to
 * the player body, so dragging pulls it. Keys change or delete the picked body, N asks for typed
 * shape definitions, and O exports non-static entities as a Lua script. Typed definitions pass
 * through addBodyFromText into pendingBodies and become bodies only at the start of the next
 * update. pickedBody and mouseJoint are shared by the touch handlers and keyDown, and PickCallback
 * writes pickedBody during touchDown's world query using this object's touchPoint.
 */
package cn.zaldelor.game.screen;

import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.ConfigStore;
import cn.zaldelor.script.vm.LuaTable;
import cn.zaldelor.game.ball.PhysicsEntity;
import cn.zaldelor.game.ball.StaticEntity;
import cn.zaldelor.game.gravityremove.GameManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;

import util.collection.CollectionFactory;

public final class BodyEditorScreen extends PhysicsScene {
    /**
     * Set by PickCallback during touchDown's query. It is cleared before each query and on release
     * or deletion, and the R, S, D and DEL keys read it.
     */
    Body pickedBody;
    /**
     * The single joint dragging pickedBody, or null; each touch handler checks it to decide
     * whether input reaches the scene.
     */
    MouseJoint mouseJoint;
    Vector2 worldPoint;
    /**
     * Last touch in world units; PickCallback reads it, so it must be set before QueryAABB runs.
     */
    Vector3 touchPoint;
    QueryCallback pickCallback;
    private Collection pendingBodies;

    public BodyEditorScreen() {
        this.worldPoint = new Vector2();
        this.touchPoint = new Vector3();
        this.pickCallback = new PickCallback(this);
        this.pendingBodies = new CollectionFactory().create();
    }

    @Override
    public final void update(float delta) {
        // Queued definitions become bodies here, before the scene update. A definition queued N
        // times yields N bodies, each with rotation locked until R toggles it.
        for (ConfigNode bd : (Collection<ConfigNode>) this.pendingBodies) {
            PhysicsEntity body = createBody(bd);
            if (body != null) {
                body.getBody().setFixedRotation(true);
            }
        }
        // Clearing after the loop makes each entry produce exactly one body.
        this.pendingBodies.clear();
        super.update(delta);
    }

    @Override
    public final boolean touchDragged(int x, int y, int pointer) {
        // While a body is held, a drag moves the joint target instead of reaching the scene.
        if (this.mouseJoint != null) {
            // Same world conversion as touchDown, so the target follows the finger.
            this.camera.unproject(this.touchPoint.set((float) x, (float) y, 0.0f));
            this.touchPoint.scl(1 / 100.0f);
            this.mouseJoint.setTarget(this.worldPoint.set(this.touchPoint.x, this.touchPoint.y));
            return false;
        }
        return super.touchDragged(x, y, pointer);
    }

    @Override
    public final boolean keyDown(int keycode) {
        switch (keycode) {
            case Input.Keys.O:
                BufferedWriter bw = null;
                try {
                    // write(false) truncates, so out.lua holds only this export.
                    bw = new BufferedWriter(new OutputStreamWriter(Gdx.files.local("out.lua").write(false)));
                    // Bodies without user data and StaticEntity instances are skipped.
                    for (Body body : (Collection<Body>) this.bodies) {
                        PhysicsEntity entity = (PhysicsEntity) body.getUserData();
                        if (entity != null && !(entity instanceof StaticEntity)) {
                            // One entry reads: --create Building, then body = {shape=CIRCLE,
                            // radius=0.25,    x=1.0,    y=2.0,    type=DYNAMIC,    rotation=0.0,
                            // prop=BRICK  }, then game.createBody(body).
                            StringBuffer sb = new StringBuffer();
                            sb.append("--create Building\n");
                            sb.append("body = {");
                            // Only the first fixture is described.
                            Fixture fixture = body.getFixtureList().get(0);
                            if (fixture.getType() == Shape.Type.Circle) {
                                sb.append("shape=CIRCLE,    radius=");
                                sb.append(fixture.getShape().getRadius());
                            } else {
                                PolygonShape shape = (PolygonShape) fixture.getShape();
                                int vcount = shape.getVertexCount();
                                Vector2 vertex = new Vector2();
                                // Three vertices are written as a TRIANGLE in body-local
                                // coordinates. Any other polygon becomes a BOX built from the
                                // entity's width and height, not its vertices.
                                if (vcount == 3) {
                                    sb.append("shape=TRIANGLE,    ");
                                    sb.append("vertices={");
                                    for (int i = 0; i < vcount; i++) {
                                        vertex.set(0.0f, 0.0f);
                                        shape.getVertex(i, vertex);
                                        sb.append("{");
                                        sb.append(vertex.x);
                                        sb.append(",");
                                        sb.append(vertex.y);
                                        sb.append("},");
                                    }
                                    sb.append("}");
                                } else {
                                    sb.append("shape=BOX,    ");
                                    sb.append("    w=");
                                    sb.append(entity.getWidth());
                                    sb.append(",");
                                    sb.append("    h=");
                                    sb.append(entity.getHeight());
                                }
                            }
                            sb.append(",");
                            // The world center, not the body origin, is written as x and y.
                            Vector2 pos = body.getWorldCenter();
                            sb.append("    x=");
                            sb.append(pos.x);
                            sb.append(",    y=");
                            sb.append(pos.y);
                            sb.append(",    type=");
                            if (body.getType() == BodyDef.BodyType.DynamicBody) {
                                sb.append("DYNAMIC");
                            } else if (body.getType() == BodyDef.BodyType.StaticBody) {
                                sb.append("STATIC");
                            } else {
                                sb.append("KINEMATIC");
                            }
                            // Radians to degrees: an angle of 1.5708 is written as about 90.
                            sb.append(",    rotation=").append(MathUtils.radiansToDegrees * body.getAngle());
                            // createBody names bodies from prop_str, so a body added with N
                            // exports the property name it was typed with.
                            sb.append(",    prop=").append(entity.getName());
                            sb.append("  }\n");
                            sb.append("game.createBody(body)\n\n");
                            bw.write(sb.toString());
                        }
                    }
                    try {
                        bw.close();
                    } catch (IOException e) {
                    }
                } catch (Throwable th) {
                    // A failure is printed and the writer closed; errors from close are ignored on
                    // both paths.
                    th.printStackTrace();
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e2) {
                        }
                    }
                }
                return false;
            case Input.Keys.R:
                if (this.pickedBody != null) {
                    this.pickedBody.setFixedRotation(!this.pickedBody.isFixedRotation());
                }
                return false;
            case Input.Keys.S:
                if (this.pickedBody != null) {
                    this.pickedBody.setType(BodyDef.BodyType.StaticBody);
                }
                return false;
            case Input.Keys.DEL:
                if (this.pickedBody != null) {
                    // The joint is destroyed first because it is attached to pickedBody. Both
                    // fields are then cleared so a later touchUp does not destroy it again.
                    if (this.mouseJoint != null) {
                        this.world.destroyJoint(this.mouseJoint);
                    }
                    destroyBody(this.pickedBody);
                    this.mouseJoint = null;
                    this.pickedBody = null;
                }
                return false;
            case Input.Keys.D:
                if (this.pickedBody != null) {
                    this.pickedBody.setType(BodyDef.BodyType.DynamicBody);
                }
                return false;
            case Input.Keys.N:
                // Submitted text reaches addBodyFromText through ConsoleListener; the default
                // B,2,1,BRICK,1 asks for one 2 by 1 box.
                Gdx.input.getTextInput(new ConsoleListener(this), "请输入物体数据\n(矩形，宽度，高度，属性，个数)  例： (B,2,1,BRICK,1)\n(园，半径，属性，个数)  例：  (C,0.25,BRICK,1)\n(三角形，顶点，属性，个数)  例：  (T,(-0.25,-0.18),(0.25,-0.18),(0,0.32),BRICK,1)：", "B,2,1,BRICK,1", "");
                return false;
            default:
                return false;
        }
    }

    @Override
    public final boolean touchUp(int x, int y, int pointer, int button) {
        // A release lets go of the held body. It reaches the scene only when nothing is held.
        if (this.mouseJoint != null) {
            this.world.destroyJoint(this.mouseJoint);
            if (this.pickedBody != null) {
                this.pickedBody.getUserData();
            }
            this.mouseJoint = null;
            this.pickedBody = null;
            return false;
        }
        return super.touchUp(x, y, pointer, button);
    }

    @Override
    public final boolean touchDown(int x, int y, int pointer, int button) {
        this.touchPoint.set((float) x, (float) y, 0.0f);
        this.camera.unproject(this.touchPoint);
        // Camera units to world units: an unprojected (250, 400) becomes (2.5, 4.0).
        this.touchPoint.scl(1 / 100.0f);
        // Cleared first so an earlier pick cannot get a joint when this touch hits nothing.
        this.pickedBody = null;
        // A 0.2 by 0.2 square around the touch; PickCallback then tests the exact point and stops
        // at the first hit.
        this.world.QueryAABB(this.pickCallback, this.touchPoint.x - 0.1f, this.touchPoint.y - 0.1f, this.touchPoint.x + 0.1f, this.touchPoint.y + 0.1f);
        // playerBody is the joint's bodyA, so without it, or without a hit, the touch goes to the
        // scene.
        if (this.pickedBody == null || this.playerBody == null) {
            return super.touchDown(x, y, pointer, button);
        }
        // A body picked while another is held takes over the one joint.
        if (this.mouseJoint != null) {
            this.world.destroyJoint(this.mouseJoint);
        }
        MouseJointDef md = new MouseJointDef();
        md.bodyA = this.playerBody;
        md.bodyB = this.pickedBody;
        md.collideConnected = true;
        md.target.set(this.touchPoint.x, this.touchPoint.y);
        // Force scales with mass: a body of mass 2 gets at most 2000.
        md.maxForce = this.pickedBody.getMass() * 1000.0f;
        this.mouseJoint = (MouseJoint) this.world.createJoint(md);
        this.pickedBody.setAwake(true);
        return false;
    }

    /**
     * Parses comma-separated fields into one LuaTable definition and queues it count times. B
     * takes w, h, prop, count; C takes radius, prop, count; T takes six coordinates, prop, count.
     */
    final void addBodyFromText(String text) {
        if (text != null) {
            // Parentheses are stripped, so (T,(-0.25,-0.18),(0.25,-0.18),(0,0.32),BRICK,1) splits
            // into nine tokens: T, six numbers, BRICK and 1.
            text = text.replace("(", "").replace(")", "");
            ConfigStore configutil = GameManager.getInstance().getLuaRuntime();
            LuaTable bodyDef = null;
            int count = 0;
            String[] tokens = text.split(",");
            // Only this token is trimmed and upper-cased, so b matches B. An unknown letter leaves
            // bodyDef null and nothing is queued.
            String type = tokens[0].trim().toUpperCase();
            if (type.equals("B")) {
                bodyDef = new LuaTable();
                bodyDef.put("shape", Double.valueOf(0.0d));
                bodyDef.put("w", Double.valueOf(tokens[1]));
                bodyDef.put("h", Double.valueOf(tokens[2]));
                // prop is the config node named by the token; prop_str keeps the raw name for
                // createBody.
                bodyDef.put("prop", (ConfigNode) configutil.getRoot().get(tokens[3]));
                bodyDef.put("x", Double.valueOf(1.0d));
                bodyDef.put("y", Double.valueOf(2.0d));
                bodyDef.put("prop_str", tokens[3]);
                count = Integer.valueOf(tokens[4]).intValue();
            } else if (type.equals("T")) {
                bodyDef = new LuaTable();
                bodyDef.put("shape", Double.valueOf(1.0d));
                LuaTable vertices = new LuaTable();
                for (int i = 0; i < 3; i++) {
                    LuaTable vertex = new LuaTable();
                    // Vertex i uses tokens 2i+1 and 2i+2 under 1-based keys: for i = 2, tokens 5
                    // and 6 give (0, 0.32).
                    vertex.put(1, Double.valueOf(tokens[(i * 2) + 1]));
                    vertex.put(2, Double.valueOf(tokens[(i * 2) + 2]));
                    vertices.put(i + 1, vertex);
                }
                bodyDef.put("vertices", vertices);
                bodyDef.put("prop", (ConfigNode) configutil.getRoot().get(tokens[7]));
                bodyDef.put("x", Double.valueOf(1.0d));
                bodyDef.put("y", Double.valueOf(2.0d));
                bodyDef.put("prop_str", tokens[7]);
                count = Integer.valueOf(tokens[8]).intValue();
            } else if (type.equals("C")) {
                bodyDef = new LuaTable();
                bodyDef.put("shape", Double.valueOf(2.0d));
                bodyDef.put("radius", Double.valueOf(tokens[1]));
                bodyDef.put("prop", (ConfigNode)configutil.getRoot().get(tokens[2]));
                bodyDef.put("x", Double.valueOf(1.0d));
                bodyDef.put("y", Double.valueOf(2.0d));
                bodyDef.put("prop_str", tokens[2]);
                count = Integer.valueOf(tokens[3]).intValue();
            }
            if (bodyDef != null) {
                for (int i2 = 0; i2 < count; i2++) {
                    // The same table is queued each time, so all copies share one definition and
                    // start at (1, 2).
                    this.pendingBodies.add(bodyDef);
                }
            }
        }
    }

    @Override
    public final PhysicsEntity createBody(ConfigNode configNode) {
        PhysicsEntity body = super.createBody(configNode);
        if (body != null) {
            body.setName(ValueConverter.asString(configNode.get("prop_str")));
        }
        return body;
    }
}
