// Stand-in: a bitmap font that splits text into pages, not in libGDX 1.11. The game's font adds two
// members to BitmapFont (paginate, drawPage); this is a small replacement built on BitmapFont.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.List;

/**
 * A BitmapFont that wraps text into lines that fit a width and groups the lines into pages that fit
 * a height.
 */
public class PagedFont extends BitmapFont {

	private final GlyphLayout measure = new GlyphLayout();

	public PagedFont(FileHandle fontFile, FileHandle imageFile) {
		super(fontFile, imageFile, false);
	}

	/**
	 * Wraps the text into lines no wider than width: at the last space when the line has one,
	 * else between any two characters (Chinese text has no spaces); '\n' always starts a new line.
	 * The lines are grouped into pages of floor(height / getLineHeight()) lines (at least 1).
	 *
	 * @return the pages, each its lines joined by '\n'; never empty
	 */
	public List<CharSequence> paginate(String text, float width, float height) {
		List<String> lines = new ArrayList<String>();
		if (text != null) {
			String[] paragraphs = text.replace("\r", "").split("\n", -1);
			for (int i = 0; i < paragraphs.length; i++) {
				wrap(paragraphs[i], width, lines);
			}
		}
		// A trailing newline adds no line worth a page.
		while (!lines.isEmpty() && lines.get(lines.size() - 1).length() == 0) {
			lines.remove(lines.size() - 1);
		}

		float lineHeight = getLineHeight();
		int linesPerPage = lineHeight > 0 ? (int) Math.floor(height / lineHeight) : 1;
		if (linesPerPage < 1) {
			linesPerPage = 1;
		}

		List<CharSequence> pages = new ArrayList<CharSequence>();
		StringBuilder page = new StringBuilder();
		int count = 0;
		for (int i = 0; i < lines.size(); i++) {
			if (count == linesPerPage) {
				pages.add(page.toString());
				page.setLength(0);
				count = 0;
			}
			if (count > 0) {
				page.append('\n');
			}
			page.append(lines.get(i));
			count++;
		}
		if (count > 0 || pages.isEmpty()) {
			pages.add(page.toString());
		}
		return pages;
	}

	/**
	 * Draws a page's lines left aligned, the first with its top at y and each next one
	 * getLineHeight() lower. The page has no x of its own: its column of the given width is
	 * centred in the view the batch projects (a view W wide gets x = (W - width) / 2 from its left
	 * edge, e.g. 10 for width W - 20).
	 */
	public void drawPage(SpriteBatch batch, CharSequence page, float y, float width) {
		if (page == null) {
			return;
		}
		float x = 0;
		Matrix4 combined = new Matrix4(batch.getProjectionMatrix()).mul(batch.getTransformMatrix());
		float scaleX = combined.val[Matrix4.M00];
		if (scaleX != 0) {
			// World x of the view's left edge (-1 in clip space) and the view's width.
			float viewLeft = (-1 - combined.val[Matrix4.M03]) / scaleX;
			float viewWidth = 2 / scaleX;
			x = viewLeft + (viewWidth - width) / 2;
		}
		float lineHeight = getLineHeight();
		String[] lines = page.toString().split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			draw(batch, lines[i], x, y - i * lineHeight);
		}
	}

	/** Adds the lines of one paragraph (no '\n' in it) to lines; an empty paragraph is one empty line. */
	private void wrap(String paragraph, float width, List<String> lines) {
		int length = paragraph.length();
		if (length == 0) {
			lines.add("");
			return;
		}
		int start = 0;
		while (start < length) {
			// The longest run from start that fits, but at least one character.
			int end = start + 1;
			if (end < length && Character.isHighSurrogate(paragraph.charAt(end - 1))) {
				end++;
			}
			while (end < length) {
				int next = end + 1;
				if (next < length && Character.isHighSurrogate(paragraph.charAt(end))) {
					next++;
				}
				if (measure(paragraph, start, next) > width) {
					break;
				}
				end = next;
			}
			int lineEnd = end;
			int nextStart = end;
			if (end < length && paragraph.charAt(end) != ' ') {
				// Mid-word: break at the last space of the line, if it has one past its start.
				int space = paragraph.lastIndexOf(' ', end - 1);
				if (space > start) {
					lineEnd = space;
					nextStart = space + 1;
				}
			}
			while (lineEnd > start && paragraph.charAt(lineEnd - 1) == ' ') {
				lineEnd--;
			}
			lines.add(paragraph.substring(start, lineEnd));
			start = nextStart;
			// A wrapped line does not start with the spaces it was broken at.
			while (start < length && paragraph.charAt(start) == ' ') {
				start++;
			}
		}
	}

	private float measure(String text, int start, int end) {
		measure.setText(this, text.substring(start, end));
		return measure.width;
	}

}
