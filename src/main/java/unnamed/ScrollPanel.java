package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Clips wrapped text to visibleLines rows and scrolls it by shifting its y. scrollOffset is 0 at
 * the top and becomes more negative further down.
 */
public class ScrollPanel
{
	public int margin;
        private int visibleLines = 10;  //Visible # of lines
	public Bounds bounds;
        private Stage textBlock;
	int scrollStep = 0 , scrollOffset = 0;
        private SensorGame view;
	public boolean canScrollUp, canScrollDown;
	private boolean overflowing = false;
	public boolean customStep;
	public int lineCount;

	public ScrollPanel(SensorGame view)
	{
            this.view = view;
            bounds = new Bounds();
            margin = ScreenLayout.sideMargin;
            // The width comes from a fixed 240, not screenWidth. For example, a margin of 10 gives
            // 220.
            bounds.width = 240 - 2 * margin;
            reset();
            customStep = false;
		
	}
		
	public void reset(){
            scrollOffset = 0;
            overflowing = false;
            customStep = false;
	}
	
	public void paint(Graphics g, int y,boolean drawSlider,int anchor)
	{
            int x = (GameState.screenWidth - bounds.width)>>1;
            view.tileMap.useSpriteSet(SensorGame.fontSprites);
            // The visible area is visibleLines rows of the current line height.
            g.setClip(x, y, bounds.width, view.tileMap.getHeight() * visibleLines);
            textBlock.paint(g, (GameState.screenWidth >> 1) - (bounds.width >> 1), y + this.scrollOffset,anchor);

            //if we want to draw the scrollbar
            if(drawSlider) {
                    if(SensorGame.pointerDown && (canScrollUp || canScrollDown))
                    {
                    int height = 3;
                    int barHeight = 200;
                    g.setColor(0xD3D3D3);//BarColor
                    g.setClip(0 ,0 , GameState.screenWidth , GameState.screenHeight);
                    g.fillRect(GameState.screenWidth - (height + 2), (GameState.screenHeight - barHeight)>> 1, height, barHeight);
                    }
            }

    }
	
	
	
	public void setTextId(int id,int noOfLines)
	{
                visibleLines = noOfLines;
            
		//Stage object
		if (textBlock==null)
		{
			textBlock = new Stage(view);
		}
		else{
			reset();
			textBlock.reset();
		}
				
		//Get the Scroll step height
                view.tileMap.useSpriteSet(SensorGame.fontSprites);
		scrollStep = view.tileMap.getHeight();
				
		//Pass in the text to the stage and populate it
		StringBuffer s = new StringBuffer(SensorGame.dataBundle.getString(id));
                // "<br>" in the source text becomes a newline before layout.
                StringUtils.replaceAll(s, "<br>", "\n");
		textBlock.layoutText(view.tileMap, s.toString(), bounds.width);
		lineCount = textBlock.getLineCount();
		//Is the stage height bigger than our bounds?
		if (view.tileMap.getHeight() * textBlock.getLineCount() > view.tileMap.getHeight() * visibleLines)
		{
			overflowing = true;
			canScrollUp = false;
			canScrollDown = true;
		}
		else{
			overflowing = false;
			canScrollUp = false;
			canScrollDown = false;
		}
	}
	
	
	
	public void setText(String text,int noOfLines)
	{
            visibleLines = noOfLines;

            //Stage object
            if (textBlock==null){
                textBlock = new Stage(view);
            }
            else{
                reset();
                textBlock.reset();
            }

            //Get the Scroll step height
            view.tileMap.useSpriteSet(SensorGame.fontSprites);
            scrollStep = view.tileMap.getHeight();

            //Pass in the text to the stage and populate it
            StringBuffer s = new StringBuffer(text);
            StringUtils.replaceAll(s, "<br>", "\n");
            textBlock.layoutText(view.tileMap, s.toString(), bounds.width);
            lineCount = textBlock.getLineCount();
            //Is the stage height bigger than our bounds?
            if(view.tileMap.getHeight() * textBlock.getLineCount() > view.tileMap.getHeight() * visibleLines)
            {
                overflowing = true;
                canScrollUp = false;
                canScrollDown = true;
            }
            else
            {
                overflowing = false;
                canScrollUp = false;
                canScrollDown = false;
            }
	}
	
		
	/**
	 * Also sets customStep, so the bottom limit in scroll uses the line height instead of this
	 * step.
	 */
	public void setScrollStep(int step)
	{
		scrollStep = step;
		customStep = true;
	}
	
	
	public void scroll(boolean up)
	{
		//Do we need to scroll?
		if (!overflowing)
			return;

		if (up){
			if (canScrollUp){
				scrollOffset += scrollStep;
				
				// Clamped at 0 so the text never scrolls above its first line.
				if (scrollOffset >= 0)
				{
					scrollOffset = 0;
					canScrollDown = true;
					canScrollUp = false;
				}
				else{
					canScrollUp = true;
					canScrollDown = true;
				}
			}
		}
		else
		{//if scrolling down
			int step = 0;
			if (customStep)
				step = view.tileMap.getHeight();
			else
				step = scrollStep;
			
			if (canScrollDown){
				scrollOffset -= scrollStep;
				
				//Check so we dont scroll too far down
				if (scrollOffset <= -(step * (textBlock.getLineCount() - visibleLines)))  
				{
					scrollOffset = -(step * (textBlock.getLineCount() - visibleLines));
					canScrollDown = false;
					canScrollUp = true;
				}
				else{
					canScrollUp = true;
					canScrollDown = true;
				}
			}
		}
	}
}
