package com.nokia.mid.ui;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Stand-in for the Nokia UI API's TextEditor (com.nokia.mid.ui), which MicroEmulator does not
 * have: only the members the game calls. It draws nothing; it keeps content, caret and max size,
 * and while focused, a line typed on the program's standard input becomes its content, the caret
 * after it.
 */
public class TextEditor
{
    private static TextEditor focused;
    private static Thread reader;

    private String content;
    private int caret;
    private int maxSize;

    private TextEditor(String text, int maxSize)
    {
        this.maxSize = maxSize;
        setContent(text);
    }

    public static TextEditor createTextEditor(String text, int maxSize, int constraints, int width, int height)
    {
        return new TextEditor(text, maxSize);
    }

    private synchronized void setContent(String text)
    {
        content = text.length() > maxSize ? text.substring(0, maxSize) : text;
        caret = content.length();
    }

    public synchronized String getContent()
    {
        return content;
    }

    public synchronized int getCaretPosition()
    {
        return caret;
    }

    public int getMaxSize()
    {
        return maxSize;
    }

    public synchronized int setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
        setContent(content);
        return maxSize;
    }

    public void setFocus(boolean focus)
    {
        synchronized (TextEditor.class)
        {
            if (focus)
            {
                focused = this;
                if (reader == null)
                {
                    // one reader for the program's standard input, handing each line to the
                    // editor focused at that moment
                    reader = new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                                for (String line; (line = in.readLine()) != null; )
                                {
                                    TextEditor editor;
                                    synchronized (TextEditor.class)
                                    {
                                        editor = focused;
                                    }
                                    if (editor != null)
                                        editor.setContent(line);
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    };
                    reader.setDaemon(true);
                    reader.start();
                }
            }
            else if (focused == this)
            {
                focused = null;
            }
        }
    }

    public void setParent(Object parent)
    {
        // detached from its canvas, it no longer takes input
        if (parent == null)
            setFocus(false);
    }

    public void setForegroundColor(int color)
    {
    }

    public void setBackgroundColor(int color)
    {
    }

    public void setVisible(boolean visible)
    {
    }

    public void setPosition(int x, int y)
    {
    }
}
