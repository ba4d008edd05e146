-- The game's configuration. GameManager runs this file once at start, after string.luac, with the
-- global table as its environment; the screens then read the globals it defines. The script
-- commands are on the "game" table: game.name(arguments).

-- The view: 480 x 800 (a portrait phone screen); one unit is one pixel on both axes.
game.init(480, 800, 1, 1)

-- The pay channel: "CM" (the carrier's billing SDK) or "CT" (purchase by SMS).
channel = "CM"

-- Music channels: 0 after the logo, 1 the main menu, 2 in a level.
game.loadSound(0, "title.ogg")
game.loadSound(1, "menu.ogg")
game.loadSound(2, "level.ogg")
-- Sound effects, played by file name.
game.loadSound{ "click.ogg", "fire.wav", "explosion.wav", "success.ogg", "cm.mp3" }

local FONT = "F_Character.fnt"

---------------------------------------------------------------------------------------------------
-- Screens

-- The slides: Logos before loading, Title after it (a tap on the title opens the main menu).
-- An entry is an image, { animation, state }, or a list of those shown together.
gameSlides = {
	Logos = { { "S_Logo.xani", 12 } },
	Title = { { "I_BackGround.png", { "S_Logo.xani", 13 } } },
}

-- The files the loading screen loads before the title.
function gameLoad(screen)
	return { "I_System.xani", "A_Ball.xani", "A_Aim.xani", "E_Explode.xani", "B_Block.xani",
		"W_Cloud.xani", "I_BackGround.png", "D_Shade.png" }
end

-- Menu buttons: id is the I_System.xani state that is drawn and takes the touch (the sound button
-- draws id while sound is on, chosed while off); item is the text drawn on it; x, y
-- its place (y from the top). Actions: 0 chapters, 2 open url, 3 sound on/off, 4 help, 5 about,
-- 6 resume, 7 main menu, 8 leave the level, 10 quit.
local function button(action, y, item, url)
	return { id = 13, chosed = 13, action = action, x = 240, y = y, item = item, url = url or "" }
end

local function soundButton(y)
	return { id = 14, chosed = 15, action = 3, x = 240, y = y, item = "Sound", url = "" }
end

local mainMenu = {
	file = "I_System.xani",
	font = FONT,
	button(0, 400, "Play"),
	button(4, 460, "Help"),
	button(5, 520, "About"),
	soundButton(580),
	button(2, 640, "More games", "http://game.10086.cn/a/?utm=pl3"),
	button(10, 700, "Quit"),
}

local levelMenu = {
	file = "I_System.xani",
	font = FONT,
	button(6, 300, "Resume"),
	soundButton(370),
	button(8, 440, "Level board"),
	button(7, 510, "Main menu"),
}

-- menuType 0: the main menu; 1: the menu over a level. Opening a menu saves the progress.
function gameMenu(screen, menuType)
	game.save()
	if menuType == 0 then
		return mainMenu
	end
	return levelMenu
end

function gameHelp(screen)
	return {
		font = FONT,
		text = "Press a shooter, drag back to aim and let go to fire.\n"
			.. "Green: hold to grow the ball. Blue: three balls. Red: a bomb.\n"
			.. "Knock the blocks off their ledges: every block that falls scores.\n"
			.. "Reach the target score, then tap DONE.\n\n"
			.. "Tap the lower right corner to close.",
	}
end

function gameAbout(screen)
	return {
		font = FONT,
		text = "About\n"
			.. "A ball-shooting game built on libGDX and Box2D.\n"
			.. "Placeholder art and sounds.\n\n"
			.. "Tap the lower right corner to close.",
	}
end

-- The ending, after the last level of the last chapter: screen is the GameEndScreen.
function gameEnd(screen)
	screen:setFont(FONT)
	screen:setPicture("I_Story0.png")
	screen:setText("The ledges of Olympus are clear.\n\n"
		.. "Every block has fallen, and the gods can rest.\n\n"
		.. "Thank you for playing.")
end

---------------------------------------------------------------------------------------------------
-- Purchase

-- The bills: pay = 0 must be paid before level = { chapter, level } (counted from 0) opens.
-- Here chapter 2, level 1, so chapters 2 and 3 need the purchase.
local PAID_LEVEL = { 1, 0 }

-- CM: the billing SDK's values (cpid, channelId, gkey, veryCode) and its bills
-- (bill = { name, code, description, price }).
function gameCM(screen)
	return {
		"000000", "00000000", "0000000000000000", "000000",
		Bills = {
			{ bill = { "Unlock", "000000000001", "Unlock chapters 2 and 3", 200 }, pay = 0, level = PAID_LEVEL },
		},
	}
end

-- The pay check's entries per channel: CM its bills, CT its SMS purchases.
function gameChannel(name)
	if name == "CM" then
		return gameCM()
	elseif name == "CT" then
		return {
			{ pay = 0, level = PAID_LEVEL, phone = "10660000", sms = "GR01",
				text = "Unlock chapters 2 and 3 for 2 yuan by SMS?" },
		}
	end
end

---------------------------------------------------------------------------------------------------
-- Bodies (game.createBody): a body's own fields come first, then its prop's.

-- The names the body editor writes: shapes and body types.
BOX, TRIANGLE, CIRCLE = 0, 1, 2
STATIC, KINEMATIC, DYNAMIC = 0, 1, 2

-- actor: 0 still (a box of it holds the editor's mouse joint), 2 a ball (removed when it falls),
-- 3 a block (scores "score" when it falls; with exploded = true it blows up under an impulse of
-- "hp" or more). act is the body's state in its animation.
GROUND = { type = STATIC, shape = BOX, actor = 0, animation = "B_Block.xani", act = 0,
	density = 0, friction = 0.8, restitution = 0 }
BRICK = { type = DYNAMIC, shape = BOX, actor = 3, animation = "B_Block.xani", act = 1,
	density = 1, friction = 0.6, restitution = 0.05, exploded = false, score = 50 }
PLANK = { type = DYNAMIC, shape = BOX, actor = 3, animation = "B_Block.xani", act = 2,
	density = 0.5, friction = 0.7, restitution = 0.05, exploded = false, score = 30 }
TNT = { type = DYNAMIC, shape = BOX, actor = 3, animation = "B_Block.xani", act = 3,
	density = 1, friction = 0.6, restitution = 0.05, exploded = true, hp = 2, score = 50 }
ROOF = { type = DYNAMIC, shape = TRIANGLE, actor = 3, animation = "B_Block.xani", act = 4,
	density = 0.8, friction = 0.6, restitution = 0.05, exploded = false, score = 40 }
BOULDER = { type = DYNAMIC, shape = CIRCLE, actor = 3, animation = "B_Block.xani", act = 5,
	density = 2, friction = 0.5, restitution = 0.2, exploded = false, score = 80 }

-- The balls the shooters fire: a ball's radius is the one given times the shot's power (up to 0.5:
-- the expanding ball grows while held, the others fire at 0.5); score is what a shot adds (the
-- expanding ball: per unit of charge).
BALL_EXPAND = { type = DYNAMIC, shape = CIRCLE, actor = 2, animation = "A_Ball.xani", act = 1,
	density = 3, friction = 0.4, restitution = 0.2, exploded = false, radius = 1.0, score = 1 }
BALL_TRIPLE = { type = DYNAMIC, shape = CIRCLE, actor = 2, animation = "A_Ball.xani", act = 11,
	density = 2, friction = 0.4, restitution = 0.3, exploded = false, radius = 0.4, score = 10 }
BALL_BOMB = { type = DYNAMIC, shape = CIRCLE, actor = 2, animation = "A_Ball.xani", act = 13,
	density = 3, friction = 0.4, restitution = 0.1, exploded = true, hp = 1, radius = 0.6, score = 20 }

-- Clouds drifting in from the left (game.spawnEffects).
CLOUDS = { animation = "W_Cloud.xani", action = { 0, 1 }, sway = true, vx = { 0.3, 0.8 },
	vy = { -0.1, 0.1 }, from = 4 }

---------------------------------------------------------------------------------------------------
-- Levels: levels[chapter][level], 3 chapters of 6. GameManager puts a level's init into the
-- global "init", which the level's scene runs to build it. Positions and sizes are in metres
-- (100 pixels each: the view is 4.8 x 8); shooters are placed in pixels. A level may also have
-- story = { ... } (shown before it) and editor = true (opens it in the body editor: N adds a body,
-- a touch drags one, O writes out.lua); no level ships with the editor.

-- Starts a level: scores = { pass, then the three rank thresholds from high to low }. Saves the
-- progress so far (the levels opened, the best scores).
local function start(scores)
	game.save()
	game.loadBackground("I_BackGround.png")
	game.moveCamera(2.4, 4.0)
	game.setLevelConfig(scores)
	game.spawnEffects(CLOUDS, 2)
end

-- A static ledge w wide whose centre is at (x, y).
local function ledge(x, y, w)
	game.createBody{ shape = BOX, w = w, h = 0.2, x = x, y = y, type = STATIC, rotation = 0, prop = GROUND,
		prop_str = "GROUND" }
end

-- The names of the props that stack takes: prop_str names a body's prop, as the body editor writes it.
local PROP_NAMES = { [BRICK] = "BRICK", [TNT] = "TNT" }

-- n blocks of prop stacked at x on a surface at height y.
local function stack(prop, x, y, n)
	for i = 1, n do
		game.createBody{ shape = BOX, w = 0.4, h = 0.4, x = x, y = y + 0.4 * (i - 0.5), type = DYNAMIC,
			rotation = 0, prop = prop, prop_str = PROP_NAMES[prop] }
	end
end

local ROOF_SHAPE = { { -0.3, -0.25 }, { 0.3, -0.25 }, { 0, 0.25 } }

-- Two brick columns n high under a plank and a roof, on a surface at height y.
local function hut(x, y, n)
	stack(BRICK, x - 0.4, y, n)
	stack(BRICK, x + 0.4, y, n)
	local top = y + 0.4 * n
	game.createBody{ shape = BOX, w = 1.2, h = 0.16, x = x, y = top + 0.08, type = DYNAMIC, rotation = 0,
		prop = PLANK, prop_str = "PLANK" }
	game.createBody{ shape = TRIANGLE, vertices = ROOF_SHAPE, x = x, y = top + 0.41, type = DYNAMIC,
		rotation = 0, prop = ROOF, prop_str = "ROOF" }
end

local function boulder(x, y)
	game.createBody{ shape = CIRCLE, radius = 0.3, x = x, y = y + 0.3, type = DYNAMIC, rotation = 0,
		prop = BOULDER, prop_str = "BOULDER" }
end

-- The shooters, by type: 0 the expanding ball, 1 three balls, 2 the bomb.
local function shooters(count)
	for t = 0, count - 1 do
		game.addButton{ type = t, ani = "A_Aim.xani", act = 2 + t, x = 70, y = 330 - 90 * t }
	end
end

local STORY = {
	Animation = "N_Head.xani",
	font = FONT,
	dialog = {
		{ name = "Athena", content = "Father, stone blocks are piling up on the ledges of Olympus.",
			Head_id = 0, Head_align = 4 },
		{ name = "Zeus", content = "Then knock them off, daughter. Every block that falls is one less to trouble us.",
			Head_id = 1, Head_align = 8 },
		{ name = "Athena", content = "Press a shooter, drag back to aim, and let go to fire.",
			Head_id = 0, Head_align = 4 },
	},
}

levels = {
	-- Chapter 1: bricks, the expanding ball.
	{
		{ story = STORY, init = function()
			start{ 150, 350, 250, 200 }
			ledge(3.4, 3.0, 2.2)
			stack(BRICK, 2.8, 3.1, 2)
			stack(BRICK, 3.4, 3.1, 1)
			stack(BRICK, 4.0, 3.1, 2)
			shooters(1)
		end },
		{ init = function()
			start{ 250, 500, 400, 300 }
			ledge(3.4, 3.0, 2.2)
			stack(BRICK, 2.8, 3.1, 2)
			stack(BRICK, 3.4, 3.1, 3)
			stack(BRICK, 4.0, 3.1, 2)
			shooters(1)
		end },
		{ init = function()
			start{ 200, 450, 350, 250 }
			ledge(3.4, 4.2, 2.2)
			stack(BRICK, 3.0, 4.3, 3)
			stack(BRICK, 3.8, 4.3, 3)
			shooters(1)
		end },
		{ init = function()
			start{ 250, 500, 400, 300 }
			ledge(3.6, 2.6, 1.6)
			ledge(3.6, 5.0, 1.6)
			stack(BRICK, 3.2, 2.7, 2)
			stack(BRICK, 4.0, 2.7, 2)
			stack(BRICK, 3.2, 5.1, 2)
			stack(BRICK, 4.0, 5.1, 2)
			shooters(1)
		end },
		{ init = function()
			start{ 300, 550, 450, 350 }
			ledge(3.4, 3.0, 2.2)
			stack(BRICK, 3.0, 3.1, 4)
			stack(BRICK, 3.8, 3.1, 4)
			shooters(1)
		end },
		{ init = function()
			start{ 350, 650, 500, 400 }
			ledge(3.6, 2.6, 1.6)
			ledge(3.6, 5.0, 1.6)
			stack(BRICK, 3.2, 2.7, 3)
			stack(BRICK, 4.0, 2.7, 3)
			stack(BRICK, 3.6, 5.1, 3)
			shooters(1)
		end },
	},
	-- Chapter 2: huts of bricks, planks and roofs; three balls at once.
	{
		{ init = function()
			start{ 200, 400, 320, 250 }
			ledge(3.4, 3.0, 2.2)
			hut(3.4, 3.1, 2)
			shooters(2)
		end },
		{ init = function()
			start{ 250, 450, 370, 300 }
			ledge(3.4, 3.0, 2.2)
			hut(3.4, 3.1, 3)
			shooters(2)
		end },
		{ init = function()
			start{ 300, 550, 450, 350 }
			ledge(3.4, 3.0, 2.2)
			hut(3.4, 3.1, 2)
			stack(BRICK, 2.5, 3.1, 2)
			stack(BRICK, 4.3, 3.1, 2)
			shooters(2)
		end },
		{ init = function()
			start{ 350, 650, 550, 450 }
			ledge(3.6, 2.4, 1.6)
			ledge(3.6, 5.0, 1.6)
			hut(3.6, 2.5, 2)
			hut(3.6, 5.1, 2)
			shooters(2)
		end },
		{ init = function()
			start{ 350, 700, 550, 450 }
			ledge(3.4, 3.0, 2.2)
			hut(3.4, 3.1, 3)
			stack(BRICK, 2.5, 3.1, 2)
			stack(BRICK, 4.3, 3.1, 3)
			shooters(2)
		end },
		{ init = function()
			start{ 400, 800, 650, 500 }
			ledge(3.6, 2.4, 1.6)
			ledge(3.6, 5.0, 1.6)
			hut(3.6, 2.5, 3)
			hut(3.6, 5.1, 2)
			shooters(2)
		end },
	},
	-- Chapter 3: TNT and boulders; the bomb.
	{
		{ init = function()
			start{ 200, 450, 350, 250 }
			ledge(3.4, 3.0, 2.2)
			stack(BRICK, 2.8, 3.1, 2)
			stack(TNT, 3.4, 3.1, 1)
			stack(BRICK, 4.0, 3.1, 2)
			shooters(3)
		end },
		{ init = function()
			start{ 250, 500, 400, 300 }
			ledge(3.4, 3.0, 2.2)
			hut(3.4, 3.1, 2)
			boulder(2.48, 3.1)
			shooters(3)
		end },
		{ init = function()
			start{ 200, 450, 350, 250 }
			ledge(3.6, 2.6, 1.6)
			ledge(3.6, 5.0, 1.6)
			stack(BRICK, 3.2, 2.7, 2)
			stack(TNT, 4.0, 2.7, 1)
			boulder(3.6, 5.1)
			stack(BRICK, 4.1, 5.1, 2)
			shooters(3)
		end },
		{ init = function()
			start{ 350, 700, 550, 450 }
			ledge(3.4, 3.0, 2.2)
			hut(3.4, 3.1, 3)
			boulder(2.48, 3.1)
			boulder(4.32, 3.1)
			shooters(3)
		end },
		{ init = function()
			start{ 400, 750, 600, 500 }
			ledge(3.6, 2.4, 1.6)
			ledge(3.6, 5.0, 1.6)
			hut(3.6, 2.5, 2)
			stack(TNT, 3.0, 5.1, 1)
			boulder(3.55, 5.1)
			stack(BRICK, 4.1, 5.1, 3)
			shooters(3)
		end },
		{ init = function()
			start{ 450, 900, 700, 550 }
			ledge(3.4, 3.0, 2.2)
			hut(3.4, 3.1, 3)
			stack(TNT, 2.5, 3.1, 1)
			boulder(4.32, 3.1)
			ledge(3.6, 5.6, 1.6)
			stack(BRICK, 3.2, 5.7, 2)
			stack(BRICK, 4.0, 5.7, 2)
			shooters(3)
		end },
	},
}
