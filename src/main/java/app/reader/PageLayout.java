/*
 * Turns a chapter into paged lines for the reader. buildContent assembles styled text from a
 * ChapterContent. paginate measures that text with a StaticLayout at pageWidth and groups the
 * resulting Line records into Page ranges that fit pageHeight. One shared instance keeps the
 * paint, spacing, display mode and page size, and the relayout methods rerun paginate on a
 * layout's stored text.
 */
package app.reader;

import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import app.model.ChapterContent;
import com.privelin.util.HtmlTextUtils;
import com.privelin.util.BitmapLoader;
import app.common.util.ScreenUtil;
import com.calladex.log.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageLayout {
	public static final String TAG = "d.m.f.a";

	/**
	 * Created lazily by getInstance and reused for every later caller.
	 */
	public static PageLayout instance;

	/**
	 * Covers lines from startLineIndex up to, but not including, endLineIndex of chapter.lines;
	 * endLineIndex starts at the line count and is narrowed when the next page opens.
	 */
	public static class Page {
		public int index;
		public int startLineIndex;
		public int endLineIndex;
		public ChapterLayout chapter;

		public Page(int index, int start, int end, ChapterLayout parent) {
			this.index = index;
			this.startLineIndex = start;
			this.endLineIndex = end;
			this.chapter = parent;
		}

		@Override
		public String toString() {
			return "Page{" + "index=" + index + ", startLineIndex="
					+ startLineIndex + ", endLineIndex=" + endLineIndex
					+ ", parent=" + chapter + '}';
		}
	}

	public static class ImageSpan {
		public String path;
		public int width;
		public int height;
		public int index;

		public ImageSpan(String path, int width, int height, int index) {
			this.path = path;
			this.width = width;
			this.height = height;
			this.index = index;
		}

		public String getPlaceholder() {
			return "@img" + index;
		}
	}

	/**
	 * text is the text after paginate inserted its forced breaks, so every Line offset refers to
	 * it, and lines has one slot per StaticLayout line.
	 */
	public static class ChapterLayout {
		public CharSequence title = null;
		public CharSequence text = null;
		public Line[] lines = new Line[0];
		public List<Page> pages;
		public int index = 0;

		public List<ImageSpan> images;

		public ChapterLayout(CharSequence title, CharSequence text, int numlines) {
			this.title = title;
			this.text = text;
			pages = new ArrayList<Page>();
			lines = new Line[numlines];
		}

		public void addPage(Page page) {
			pages.add(page);
		}

		public Page getPage(int index) {
			return pages.get(index);
		}

		public int getPageCount() {
			return pages.size();
		}
	}

	// 行的类型
	public static enum LineType {
		TITLE_LINE, // 章节标题行
		TITLE_UNDER_LINE, // 章节标题下面的横线
		PARAGRAPH_END, // 段落的最后一行
		NORMAL_LINE // 普通行
	};

	/**
	 * Offsets index into ChapterLayout.text; ascent is stored negative, and top holds the
	 * baseline's y position relative to the page.
	 */
	public static class Line {
		public int startOffset;
		public int endOffset;
		public int ascent;
		public int descent;
		public int top;
		public Page page;
		public LineType type;
		public ImageSpan image;

		public Line(int index, int start, int end, int ascent, int descent,
				Page page) {
			this.startOffset = start;
			this.endOffset = end;
			this.ascent = ascent;
			this.descent = descent;
			this.page = page;
			this.type = LineType.NORMAL_LINE;
		}
	}

	public TextPaint paint;
	public ReadSettings settings = ReadSettings.getInstance();
	public float lineSpacing = settings.getLineSpacingMulti();
	public float paragraphSpacing = settings.getLineSpacingAdd();
	/**
	 * 1001 prefixes the chapter title and reserves space for it; 1002, set through
	 * setTextOnly(true), turns "<img" lines into picture placeholders.
	 */
	public int displayMode = 1001;

	public int pageWidth;
	public int pageHeight;

	public PageLayout() {
		paint = new TextPaint();
		paint.setTextSize(settings.getBodyTextSize());
		paint.setColor(settings.getTextColor());
		paint.setAntiAlias(true);

		lineSpacing = settings.getLineSpacingMulti();
		paragraphSpacing = settings.getLineSpacingAdd();

		updateSize();
	}

	/**
	 * 功能:获取单例对象
	 */
	public synchronized static PageLayout getInstance() {
		if (instance == null) {
			instance = new PageLayout();
		}
		// The page size is recomputed from the screen on every call, so a size set by
		// relayoutWithSize is overwritten the next time this runs.
		instance.updateSize();

		return instance;
	}

	/**
	 * 功能:根据用户选择的模式组织文字内容
	 */
	public final CharSequence buildContent(ChapterContent chapter,
	                                  ArrayList<ImageSpan> images) {
		// Skips blank lines, indents each kept line with two full-width spaces and joins the body
		// lines with single newlines, with none after the last; in mode 1001 the bold, 1.2x title
		// and a blank line come first.
		SpannableStringBuilder sb = new SpannableStringBuilder();

		if (displayMode == 1001) {
			// 章节标题
			String title = chapter.title;

			int len = sb.length();
			sb.append(title);
			sb.setSpan(new RelativeSizeSpan(1.2f), len, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			sb.setSpan(new StyleSpan(Typeface.BOLD), len, sb.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// The line holding only this newline is what paginate later treats as the end of the
			// title.
			sb.append("\n\n"); // 将标题后面放置一个空行
		}

		// 章节内容部分:
		String cnt = chapter.getContent();
		cnt = cnt.replace("&nbsp;", " ");
		cnt = cnt.replace("<br/>", "\n");
		// 逐行拼装:
		BufferedReader reader = new BufferedReader(new StringReader(cnt));
		boolean firstline = true;
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				CharSequence csq = HtmlTextUtils.trim(line);
				if (csq.length() == 0) {
					continue;// 无内容的行不需要缩进，也不需要放入行缓存
				}
				if (!firstline) {
					sb.append('\n');
				}

				// Short-circuit order matters: appendImage runs only in mode 1002, for a line
				// starting with "<img", when the chapter has a file path; if it fails, the line
				// falls back to indented text with each img tag turned into "*".
				if (displayMode != 1002
						|| (displayMode == 1002
						&& !csq.toString().startsWith("<img"))
						|| TextUtils.isEmpty(chapter.filePath)
						|| !appendImage(chapter, sb, csq, images)) {
					sb.append("　　");

					if (displayMode == 1002) {
						sb.append(csq.toString().replaceAll("<img .*?>", "*"));
					} else {
						sb.append(csq);
					}
				}
				firstline = false;
			}
		} catch (IOException e) {
            Logger2.error(TAG, "BufferedReader.readLine() failed: "
					+ e.toString());
		}

		return sb;
	}

	/** 功能:获取绘制文字的画笔 */
	public Paint getPaint() {
		return paint;
	}

	/**
	 * 添加图片
	 */
	public final boolean appendImage(ChapterContent chapter, SpannableStringBuilder sb,
	                            CharSequence line, ArrayList<ImageSpan> imgs) {
		// Reads the quoted src value, resolves it against the chapter file's directory, scales its
		// bounds to the page and appends an "@img" placeholder; returns false, appending nothing,
		// when no quoted value is found or the bounds cannot be read.
		String raw = line.toString();
		int start = raw.indexOf("src=");
		// If "src=" is missing, start is -1 and this search runs from the beginning of the line.
		start = raw.indexOf('"', start);
		int end = raw.indexOf('"', start + 1);
		if (start > -1 && end > start) {
			String path = raw.substring(start + 1, end).trim();
			File txt = new File(chapter.filePath);
			// For a chapter file at /b/c/ch1.txt, "../img/a.png" becomes /b/img/a.png, while both
			// "./a.png" and "a.png" become /b/c/a.png.
			if (path.startsWith("..")) {
				path = path.replaceFirst("\\.\\.",
						txt.getParentFile().getParentFile().getAbsolutePath());
			} else if (path.startsWith(".")) {
				path = path.replaceFirst("\\.", txt.getParentFile().getAbsolutePath());
			} else {
				path = txt.getParentFile().getAbsolutePath() + "/" + path;
			}

			BitmapFactory.Options opt = BitmapLoader.decodeBounds(path);
			if (opt == null) {
				return false;
			}

			int w = opt.outWidth;
			int h = opt.outHeight;
			// Scales to the page width, then to the page height, keeping the aspect ratio with
			// integer division: on a 1000x1500 page, 2000x1000 becomes 1000x500 and 500x3000
			// becomes 250x1500.
			if (w > pageWidth) {
				h = pageWidth * h / w;
				w = pageWidth;
			}
			if (h > pageHeight) {
				if (h > 0) {
					w = pageHeight * w / h;
				}
				h = pageHeight;
			}
			ImageSpan span = new ImageSpan(path, w, h, imgs.size());
			imgs.add(span);
			sb.append(span.getPlaceholder());

			return true;
		}
		return false;
	}

	/**
	 * 功能:内容排版
	 *
	 * @param chapter 章节内容
	 * @param index   章节索引
	 * @return 排版完成的章节布局对象
	 */
	public ChapterLayout layoutChapter(ChapterContent chapter, int index) {
		// Callers must handle a null result, returned when buildContent produced no text.
		return parseChapter2(chapter.title, chapter, index);
	}

	public ChapterLayout parseChapter2(String title, ChapterContent chapter,
	                                    int index) {
		Logger2.debug(TAG, "parseChapter()");

		ArrayList<ImageSpan> imgs = new ArrayList<ImageSpan>();
		CharSequence content = buildContent(chapter, imgs);

		if (content.length() == 0) {
			return null;
		}

		return paginate(title, content, index, imgs);
	}


	// 排版
	public final ChapterLayout paginate(CharSequence title, CharSequence text, int index, List<ImageSpan> imgs) {
		// 插入\n
		StringBuilder sb = new StringBuilder();
		// Forces a newline after every run of 1025 characters that has none; the added break
		// shifts later offsets and makes that line a paragraph end.
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			n++;
			char c = text.charAt(i);
			sb.append(c);
			if (c == '\n') {
				n = 0;
			}
			if (n > 1024) {
				sb.append('\n');
				n = 0;
			}
		}
		text = sb.toString();

		StaticLayout sl = new StaticLayout(text, paint, pageWidth,
				Layout.Alignment.ALIGN_NORMAL, lineSpacing, paragraphSpacing, true);
		int linecount = sl.getLineCount();
		ChapterLayout chapter = new ChapterLayout(title, text, linecount);
		chapter.images = imgs;

		// The first page is provisionally open to the last line; each break closes the page at the
		// line that did not fit.
		Page page = new Page(0, 0, linecount, chapter);
		int pid = 1;
		int top = 0; // page-relative

		// Only the first page reserves 48 extra units for the title, because top resets to 0 on
		// every new page.
		if (displayMode == 1001) {
			top += 48;
		}

		boolean title_finish = true;
		for (int i = 0; i < linecount; i++) {
			int start = sl.getLineStart(i);
			int end = sl.getLineEnd(i);
			int ascent = -sl.getLineAscent(i);
			int descent = sl.getLineDescent(i);

			// 检测是否有图片，计算行高
			ImageSpan imageSpan = null;
			String txt = text.toString().substring(start, end);
			// A line starting with a placeholder takes the referenced image's height as its
			// ascent; a parse or lookup failure is ignored and the line keeps its text height.
			if (txt.startsWith("@img")) {
				try {
					Pattern pattern = Pattern.compile("@img([\\d]+)([\n]?)");
					Matcher matcher = pattern.matcher(txt);
					if (matcher.find()) {
						imageSpan = imgs.get(Integer.parseInt(matcher.group(1)));
						ascent = imageSpan.height;
					}
				} catch (Exception e) {
				}
			}

			// 判断放置不下
			if (i > page.startLineIndex && top + ascent + paint.descent() > pageHeight) {
				// Reached only after the page's first line, so a line taller than the whole page
				// still gets a page of its own.
				page.endLineIndex = i;
				chapter.addPage(page);
				page = new Page(pid++, i, linecount, chapter);
				top = 0;
			}

			Line line = new Line(i, start, end, -ascent, descent, page); // line-relative
			if (imageSpan != null) {
				line.image = imageSpan;
			}
			line.top = top + ascent;
			chapter.lines[i] = line;
			top += (ascent + descent);

			boolean endof = text.charAt(line.endOffset - 1) == '\n'
					|| line.endOffset == text.length();

			// In mode 1001, lines before the first line holding only a newline are title lines;
			// that blank line becomes the title underline, with 6 extra units below it.
			if (title_finish && displayMode == 1001) {
				if (text.charAt(start) == '\n' && start + 1 == end) {
					title_finish = false;
					line.type = LineType.TITLE_UNDER_LINE;
					top += 6;
				} else {
					line.type = LineType.TITLE_LINE;
				}
			} else if (endof) {
				line.type = LineType.PARAGRAPH_END;
				// Paragraph ends add a 20-unit gap, which counts in the next line's fit test.
				top += 20;
			} else {
				line.type = LineType.NORMAL_LINE;
			}
		}

		chapter.addPage(page);
		chapter.index = index;

		return chapter;
	}

	// 重新进行排版
	public ChapterLayout relayout(ChapterLayout cur) {
		// Rerunning on the stored text adds no further breaks, since no run in it exceeds 1025
		// characters, and the stored image list keeps placeholder indexes valid.
		paint.setTextSize(settings.getBodyTextSize());
		return paginate(cur.title, cur.text, cur.index, cur.images);
	}

	/**
	 * Page size comes from the given view size minus the padding on both sides; a later
	 * getInstance call restores the screen-based size.
	 */
	public ChapterLayout relayoutWithSize(ChapterLayout cur, int width, int height) {
		this.pageWidth = width - 2 * settings.getPaddingX();
		this.pageHeight = height - 2 * settings.getPaddingY();
		return paginate(cur.title, cur.text, cur.index, cur.images);
	}

	public void updateSize() {
		pageWidth = ScreenUtil.getScreenWidth()
				- (settings.getPaddingX() * 2);
		pageHeight = ScreenUtil.getScreenHeight()
				- (settings.getPaddingY() * 2);
	}

	/**
	 * The new mode applies to later buildContent and paginate calls; existing layouts keep their
	 * lines.
	 */
	public void setTextOnly(boolean josn) {
		displayMode = josn ? 1002 : 1001;
	}

}
