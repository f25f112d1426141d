/*
 * Models one region of a roulette betting layout as a scene2d Group, identified by an integer id
 * from 0 to 197 that decides both what the region covers and where it sits. The constructor uses
 * the id's range to fill coveredNumbers and set a portrait rectangle, and adds a number label and
 * a hidden highlight image only for the ids that use them. layout later recomputes the rectangle
 * for landscape or portrait, using the margin, grid and track sizes captured at construction.
 * Other code tests a point with contains, checks a result with covers, and marks outcomes with
 * setHighlighted, highlightFor and showWin. It shows stake totals with placeChip from the public
 * bets list and amount fields it maintains.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.GameApp;
import model.BoardConfig;
import widgets.ScaledLabel;

import java.util.ArrayList;

/**
 * Every label, highlight, chip and win popup is added as a child actor of this group. Moving,
 * hiding or removing the spot therefore carries all of them along.
 */
public class BetSpot extends Group {
    /**
     * The bet id is fixed at construction. Every branch of the constructor and of layout keys on
     * it, and highlightFor compares it with the id it is given.
     */
    int number;
    /**
     * For table ids (0 to 139 and 181 to 197) the values are table numbers 0 to 36. For track ids
     * 140 to 180 they are other track ids in 140 to 176, so covers must be asked with the matching
     * kind of value. An id outside every range leaves this null.
     */
    public int[] coveredNumbers;
    /**
     * Holds the same value as edgeMargin. In portrait it is the height of the zero strip at the
     * top and of the column-bet strip at the bottom.
     */
    float margin;
    /**
     * Twelve fifteenths of the constructor parent's height, cut into 12 grid rows of
     * gridHeight/12. A parent 1500 high gives 1200, so each row is 100. layout does not recompute
     * it.
     */
    float gridHeight;
    float edgeMargin;
    /**
     * Created only for ids 0 to 36 and the track ids 140 to 176, and null for every other id.
     */
    ScaledLabel label;
    /**
     * Created for ids 0 to 36 and 128 to 180. The inside bets 37 to 127 and 181 to 197 have none,
     * which is why the highlight methods check for null.
     */
    Image highlight;
    /**
     * Parent height minus both margins, divided into 16 slots for the track. Like gridHeight, it
     * keeps the value from construction.
     */
    float trackHeight;
    /**
     * An opaque tint that highlightFor applies only to the spot whose id matches the one it is
     * given.
     */
    private Color highlightColor = new Color(1, 0.8156863f, 0.27450982f, 1);
    /**
     * Resolved by a field initialiser before the constructor body runs. Construction therefore
     * needs the running application listener to be a GameApp, or the cast fails.
     */
    GameApp game = (GameApp)Gdx.app.getApplicationListener();
    /**
     * Built lazily by placeChip and kept afterwards. layout recentres it whenever it exists.
     */
    public ImageStackGroup chip;
    /**
     * Totals written by other code. placeChip shows either this value or myBetsAmount, depending
     * on its flag.
     */
    public long allBetsAmount;
    public long myBetsAmount;
    /**
     * Individual stakes identified by time and count. removeBet deletes at most one matching entry
     * per call.
     */
    public ArrayList<TimedCount> bets;
    /**
     * These are non-null only while a win popup is alive. showWin adds into them if present, and
     * their own fade action sets them back to null.
     */
    ScaledLabel amountLabel, shadowLabel;
    /**
     * m serves as both margin and edgeMargin. parent supplies only dimensions; the spot is not
     * added to it here. Each branch sets bounds before building a label or highlight, because
     * their offsets and sizes are taken from getWidth and getHeight.
     */
    public BetSpot(int num, Group parent, BoardConfig config, float m){

        number = num;
        bets = new ArrayList<>();
        margin = m;
        gridHeight = parent.getHeight()*12f/15f;
        edgeMargin = m;
        trackHeight = parent.getHeight() - margin*2;
        // The portrait grid has three columns starting at 40% of the width, each 20% wide, and row
        // index (36-num)/3. So 1 to 3 form the top row and 34 to 36 sit at y = margin. Example for
        // num 5: column (5-1)%3 = 1 gives x = 0.6w, and row 31/3 = 10 gives y = margin +
        // 10*gridHeight/12.
        if(num<37) {//numbers
            coveredNumbers = new int[]{num};

            if(num==0){
                // Zero spans all three columns above the grid, from height minus margin up to the
                // parent's top edge. Its label is centred using the spot's own size.
                setBounds(parent.getWidth()*0.4f, parent.getHeight()-margin, parent.getWidth()*0.6f, margin);
                label = new ScaledLabel("0", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, (getWidth()-parent.getWidth()*0.2f)*0.5f, (getHeight() - parent.getWidth()*0.2f)*0.5f);
                highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_zero"));
            }else {
                setBounds(parent.getWidth()*(0.4f + ((num-1)%3)*0.2f), margin + (36-num)/3 * gridHeight/12f, parent.getWidth() * 0.2f, gridHeight / 12f);
                label = new ScaledLabel(num +"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, 0, 0);
                highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_cell"));
            }
            addActor(label);
            // The highlight covers the whole cell and starts hidden. Only setHighlighted and
            // highlightFor make it visible.
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num>36 && num <49){//split, columns 1 and 2
            float side = parent.getWidth()*0.1f;
            coveredNumbers = new int[]{((num-37)*3)+1,((num-37)*3)+2};
            setBounds(parent.getWidth()*0.6f -side*0.5f, margin + (11-(num-37))*gridHeight/12f, side, gridHeight/12f);
        }else if(num>48 && num <61){//split, columns 2 and 3
            float side = parent.getWidth()*0.1f;
            coveredNumbers = new int[]{((num-49)*3)+2,((num-49)*3)+3};
            setBounds(parent.getWidth()*0.8f - side*0.5f, margin + (11-(num-49))*gridHeight/12f, side, gridHeight/12f);
        }else if(num>60 && num <94){//split, adjacent rows
            float side = parent.getWidth()*0.1f;
            coveredNumbers = new int[] {num-60,num-57};
            setBounds(parent.getWidth()*(0.4f + ((num-1)%3)*0.2f), margin + (36-(num-60))/3 * gridHeight/12f-0.5f*side, parent.getWidth()*0.2f,  side);
        }else if(num>93 && num <105){//four
            float side = parent.getWidth()*0.1f;
            coveredNumbers = new int[] {((num-94)*3)+1,((num-94)*3)+2,((num-94)*3)+4,((num-94)*3)+5};
            setBounds(parent.getWidth()*0.6f - 0.5f*side, margin + (11-(num-94))*gridHeight/12f-0.5f*side,  side,  side);
        }else if(num>104 && num <116){//four
            float side = parent.getWidth()*0.1f;
            coveredNumbers = new int[] {((num-105)*3)+2,((num-105)*3)+3,((num-105)*3)+5,((num-105)*3)+6};
            setBounds(parent.getWidth()*0.8f - 0.5f*side, margin + (11-(num-105))*gridHeight/12f-0.5f*side,  side,  side);
        }else if(num>115 && num <128){//street
            coveredNumbers = new int[] {((num-116)*3)+1,((num-116)*3)+2,((num-116)*3)+3};
            setBounds(parent.getWidth(), margin + (127-num)*gridHeight/12f, parent.getWidth()*0.05f, gridHeight/12f);
        }else if(num>127 && num <140){
            switch (num){
                case 128:
                    coveredNumbers = new int[] {1,4,7,10,13,16,19,22,25,28,31,34};
                    setBounds(parent.getWidth()*0.4f,0,parent.getWidth()*0.2f, margin);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_col1"));
                    break;
                case 129:
                    coveredNumbers = new int[]{2,5,8,11,14,17,20,23,26,29,32,35};
                    setBounds(parent.getWidth()*0.6f,0,parent.getWidth()*0.2f, margin);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_col2"));
                    break;
                case 130:
                    coveredNumbers = new int[]{3,6,9,12,15,18,21,24,27,30,33,36};
                    setBounds(parent.getWidth()*0.8f,0,parent.getWidth()*0.2f, margin);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_col3"));
                    break;
                case 131:
                    coveredNumbers = new int[]{1,2,3,4,5,6,7,8,9,10,11,12};
                    setBounds(parent.getWidth()*0.2f,margin+gridHeight*2/3,parent.getWidth()*0.2f,gridHeight/3);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_cell"));
                    break;
                case 132:
                    coveredNumbers = new int[]{13,14,15,16,17,18,19,20,21,22,23,24};
                    setBounds(parent.getWidth()*0.2f,margin+gridHeight/3,parent.getWidth()*0.2f,gridHeight/3);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_cell"));
                    break;
                case 133:
                    coveredNumbers = new int[]{25,26,27,28,29,30,31,32,33,34,35,36};
                    setBounds(parent.getWidth()*0.2f,margin,parent.getWidth()*0.2f,gridHeight/3);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_cell"));
                    break;
                case 134:
                    coveredNumbers = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18};
                    setBounds(0,margin+gridHeight*5/6,parent.getWidth()*0.2f,gridHeight/6);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_1-18"));
                    break;
                case 135:
                    coveredNumbers = new int[]{19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36};
                    setBounds(0,margin,parent.getWidth()*0.2f,gridHeight/6);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_19-36"));
                    break;
                case 136:
                    coveredNumbers = new int[]{2,4,6,8,10,12,14,16,18,20,22,24,26,28,30,32,34,36};
                    setBounds(0,margin+gridHeight*4/6,parent.getWidth()*0.2f,gridHeight/6);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_cell"));
                    break;
                case 137:
                    coveredNumbers = new int[]{1,3,5,7,9,11,13,15,17,19,21,23,25,27,29,31,33,35};
                    setBounds(0,margin+gridHeight/6,parent.getWidth()*0.2f,gridHeight/6);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_cell"));
                    break;
                case 138:
                    coveredNumbers = new int[]{1,3,5,7,9,12,14,16,18,19,21,23,25,27,30,32,34,36};
                    setBounds(0,margin+gridHeight*3/6,parent.getWidth()*0.2f,gridHeight/6);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_cell"));
                    break;
                case 139:
                    coveredNumbers = new int[]{2,4,6,8,10,11,13,15,17,20,22,24,26,28,29,31,33,35};
                    setBounds(0,margin+gridHeight*2/6,parent.getWidth()*0.2f,gridHeight/6);
                    highlight = new Image(game.getAssets().getAtlas().findRegion("hl_table_cell"));
                    break;
            }
            // Every case of the switch assigns a highlight, so for each id from 128 to 139 it is
            // attached, hidden and sized to the spot.
            if(highlight!= null){
                highlight.setBounds(0, 0, getWidth(), getHeight());
                highlight.setVisible(false);
                addActor(highlight);
            }
        }else if(num== 140){//track top right
            coveredNumbers = new int[] {175,176,140,141,142};
            // Curved track pieces take their size from the atlas region, scaled by parent height
            // divided by 922. A parent 461 high gives f = 0.5, so a 200 by 100 region becomes a
            // 100 by 50 spot. layout later reuses the highlight size set here.
            float f = parent.getHeight()/922f;
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_0_"));
            setSize(highlight.getWidth()*f, highlight.getHeight()*f);
            // The piece is right-aligned with its bottom at height minus edgeMargin, so it sits in
            // the top margin area.
            setPosition(parent.getWidth()-getWidth(),parent.getHeight()-edgeMargin);
            // The label text comes from config.trackNumbers at index num-138: 140 reads index 2
            // and 176 reads index 38. The track labels therefore need at least 39 entries.
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center,(getWidth()-parent.getWidth()*0.2f)*0.5f, getHeight()*0.5f-parent.getWidth()*0.15f);
            addActor(label);
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(140<num && num<148){//edge bets
            if(num==141) coveredNumbers = new int[]{176,num-1,num,num+1,num+2};
            else coveredNumbers = new int[]{num-2,num-1,num,num+1,num+2};
            setBounds(parent.getWidth()*2/3,edgeMargin+(15-(num-141))*trackHeight/16,parent.getWidth()/3,trackHeight/16);
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, (getWidth()-parent.getWidth()*0.2f)*0.5f, (getHeight()-parent.getWidth()*0.2f)*0.5f);
            addActor(label);
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_medium"));
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==148){//orphans low
            coveredNumbers = new int[]{num-2,num-1,num,num+1,num+2};
            setBounds(parent.getWidth()*2/3,edgeMargin+4f*trackHeight/16f+trackHeight*0.625f/3f,parent.getWidth()/3,trackHeight*(5f/16f)/3f);
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, (getWidth()-parent.getWidth()*0.2f)*0.5f, (getHeight()-parent.getWidth()*0.2f)*0.5f);
            addActor(label);
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_medium"));
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==149){//orphans mover
            coveredNumbers = new int[]{num-2,num-1,num,num+1,num+2};
            setBounds(parent.getWidth()*2/3,edgeMargin+4f*trackHeight/16f+trackHeight*0.3125f/3f,parent.getWidth()/3,trackHeight*(5f/16f)/3f);
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, (getWidth()-parent.getWidth()*0.2f)*0.5f, (getHeight()-parent.getWidth()*0.2f)*0.5f);
            addActor(label);
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_medium"));
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==150){//orphans high
            coveredNumbers = new int[]{num-2,num-1,num,num+1,num+2};
            setBounds(parent.getWidth()*2/3,edgeMargin+trackHeight*4f/16f,parent.getWidth()/3,trackHeight*(5f/16f)/3f);
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, (getWidth()-parent.getWidth()*0.2f)*0.5f, (getHeight()-parent.getWidth()*0.2f)*0.5f);
            addActor(label);
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_medium"));
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(150<num && num<155){//edge bets
            coveredNumbers = new int[]{num-2,num-1,num,num+1,num+2};
            setBounds(parent.getWidth()*2/3,edgeMargin+(13-(num-141))*trackHeight/16,parent.getWidth()/3,trackHeight/16);
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, (getWidth()-parent.getWidth()*0.2f)*0.5f, (getHeight()-parent.getWidth()*0.2f)*0.5f);
            addActor(label);
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_medium"));
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==155){//track bottom right
            coveredNumbers = new int[] {num-2,num-1,num,num+1,num+2};
            float f = parent.getHeight()/922f;
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_30_"));
            setSize(highlight.getWidth()*f, highlight.getHeight()*f);
            setPosition(parent.getWidth()-getWidth(),edgeMargin-getHeight());
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, (getWidth()-parent.getWidth()*0.2f)*0.5f, getHeight()*0.45f);
            addActor(label);
            highlight.setBounds(0,0,getWidth(), getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==156){//track bottom, right half
            coveredNumbers = new int[] {num-2,num-1,num,num+1,num+2};
            float f = parent.getHeight()/922f;
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_8_"));
            setSize(highlight.getWidth()*f, highlight.getHeight()*f);
            setPosition(parent.getWidth()*0.5f,0);
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, getWidth()*0.5f-parent.getWidth()*0.15f, (getHeight() - parent.getWidth()*0.2f)*0.5f);
            addActor(label);
            highlight.setBounds(0,0,getWidth(), getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==157){//track bottom, left half
            coveredNumbers = new int[] {num-2,num-1,num,num+1,num+2};
            float f = parent.getHeight()/922f;
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_23_"));
            setSize(highlight.getWidth()*f, highlight.getHeight()*f);
            setPosition(parent.getWidth()*0.5f - getWidth(),0);
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, getWidth()*0.5f-parent.getWidth()*0.05f, (getHeight() - parent.getWidth()*0.2f)*0.5f);
            addActor(label);
            highlight.setBounds(0,0,getWidth(), getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==158){//track bottom left
            coveredNumbers = new int[] {num-2,num-1,num,num+1,num+2};
            float f = parent.getHeight()/922f;
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_10_"));
            setSize(highlight.getWidth()*f, highlight.getHeight()*f);
            setPosition(0,edgeMargin-getHeight());
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, (getWidth()-parent.getWidth()*0.2f)*0.5f, getHeight()*0.45f);
            addActor(label);
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(158<num && num<175){//edge bets
            coveredNumbers = new int[]{num-2,num-1,num,num+1,num+2};
            setBounds(0,edgeMargin+(num-159)*trackHeight/16,parent.getWidth()/3,trackHeight/16);
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, (getWidth()-parent.getWidth()*0.2f)*0.5f, (getHeight()-parent.getWidth()*0.2f)*0.5f);
            addActor(label);
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_medium"));
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==175){//track top left
            coveredNumbers = new int[] {num-2,num-1,num,num+1,140};
            float f = parent.getHeight()/922f;
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_3_"));
            setSize(highlight.getWidth()*f, highlight.getHeight()*f);
            setPosition(0,parent.getHeight()-edgeMargin);
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, (getWidth()-parent.getWidth()*0.2f)*0.5f, getHeight()*0.5f-parent.getWidth()*0.15f);
            addActor(label);
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==176){//track top middle
            coveredNumbers = new int[] {num-2,num-1,num,140,141};
            float f = parent.getHeight()/922f;
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_26_"));
            setSize(highlight.getWidth()*f, highlight.getHeight()*f);
            setPosition((parent.getWidth()-getWidth())*0.5f,parent.getHeight()-getHeight());
            label = new ScaledLabel(config.trackNumbers[num-138]+"", game.getAssets().getNumberStyle(), 0.18f, Touchable.disabled, parent.getWidth()*0.2f, parent.getWidth()*0.2f, Align.center, (getWidth()-parent.getWidth()*0.2f)*0.5f, (getHeight()-parent.getWidth()*0.2f)*0.5f);
            addActor(label);
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==177){//spiel
            coveredNumbers = new int[] {173,174,175,176,140,141,142};
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_spiel"));
            setSize(parent.getWidth()/3, highlight.getHeight()*parent.getWidth()/3/highlight.getWidth());
            setPosition((parent.getWidth()-getWidth())*0.5f,parent.getHeight() - edgeMargin - (trackHeight/16) -getHeight()*0.5f);
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==178){//series b
            coveredNumbers = new int[] {173,174,175,176,140,141,142,143,144,145,146,147,172,171,170,169,168};
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_series_023_"));
            setSize(parent.getWidth()*0.33f, highlight.getHeight()*0.33f*parent.getWidth()/highlight.getWidth());
            setPosition((parent.getWidth()-getWidth())*0.5f,edgeMargin + trackHeight*(9f/16f));
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==179){//orphans b
            coveredNumbers = new int[] {148,149,150,167,166,165,164,163};
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_orphans"));
            setSize(parent.getWidth()/3, trackHeight*(5f/16f));
            setPosition((parent.getWidth()-getWidth())*0.5f,edgeMargin+trackHeight*(4f/16f));
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(num==180){//series a
            coveredNumbers = new int[]{151,152,153,154,155,156,157,158,159,160,161,162};
            highlight = new Image(game.getAssets().getAtlas().findRegion("hl_track_series58_"));
            setSize(parent.getWidth()/3, highlight.getHeight()*parent.getWidth()/3/highlight.getWidth());
            setPosition((parent.getWidth()-getWidth())*0.5f,edgeMargin+trackHeight*(4f/16f)-getHeight());
            highlight.setBounds(0,0,getWidth(),getHeight());
            highlight.setVisible(false);
            addActor(highlight);
        }else if(180<num && num<192){//six line
            float side = parent.getWidth()*0.1f;
            coveredNumbers = new int[] {(num-181)*3+1,(num-181)*3+2,(num-181)*3+3,(num-181)*3+4,(num-181)*3+5,(num-181)*3+6};
            setBounds(parent.getWidth(), margin + (11-(num-181))*gridHeight/12f-0.5f*side, side,  side);
        }else if(num==192){//first four
            float side = parent.getWidth()*0.1f;
            coveredNumbers = new int[] {0,1,2,3};
            setBounds(parent.getWidth(), margin+gridHeight-0.5f*side, side, side);
        }else if(num==193){//line 0
            float side = parent.getWidth()*0.1f;
            coveredNumbers = new int[] {0,1,2};
            setBounds(parent.getWidth()*0.6f - 0.5f*side, margin + gridHeight-0.5f*side,  side,  side);
        }else if(num==194){//line 0
            float side = parent.getWidth()*0.1f;
            coveredNumbers = new int[] {0,2,3};
            setBounds(parent.getWidth()*0.8f - 0.5f*side, margin + gridHeight-0.5f*side,  side,  side);
        }else if(num==195){//top bet
            coveredNumbers = new int[] {0,1};
            setBounds(parent.getWidth()*0.4f, margin + gridHeight - parent.getWidth()*0.05f, parent.getWidth()*0.2f, parent.getWidth()*0.1f);
        }else if(num==196){//top bet
            coveredNumbers = new int[] {0,2};
            setBounds(parent.getWidth()*0.6f, margin + gridHeight - parent.getWidth()*0.05f, parent.getWidth()*0.2f,parent.getWidth()*0.1f);
        }else if(num==197){//top bet
            coveredNumbers = new int[] {0,3};
            setBounds(parent.getWidth()*0.8f, margin + gridHeight - parent.getWidth()*0.05f, parent.getWidth()*0.2f, parent.getWidth()*0.1f);
        }
    }
    /**
     * Shows a win amount floating over the spot, lifted from its vertical centre by y. While a
     * popup is alive, further calls add to its displayed total instead of stacking a new one. Once
     * its animation has cleared the fields, the next call starts a fresh pair.
     */
    public void showWin(long amount, float y){
        if(amountLabel != null){
            // The running total is read back from the label text, so this path needs
            // formatAmount's output to parse with Long.valueOf; otherwise a NumberFormatException
            // escapes. The parsed value is multiplied by 100 before amount is added, so text 5
            // with amount 250 formats 750. The shadow gets the same sum.
            amountLabel.setText(game.formatAmount(Long.valueOf(amountLabel.getText().toString())*100+amount));
            shadowLabel.setText(game.formatAmount(amount+ Long.valueOf(shadowLabel.getText().toString())*100));
        }else {
            // The label is as wide as the spot and a fifth of its height, bottom-aligned, with its
            // base at the spot's middle plus y.
            amountLabel = new ScaledLabel(game.formatAmount(amount), game.getAssets().getAmountStyle(), 0.18f, Touchable.disabled, getWidth(), getHeight()*0.2f, Align.bottom, 0, getHeight()*0.5f + y);
            // The label holds for 1 s, then fades out while drifting up by a quarter of its height
            // over 0.5 s. Later additions do not restart this, so an accumulated total still
            // vanishes 1.5 s after the first call.
            amountLabel.addAction(Actions.sequence(Actions.delay(1f),
                    Actions.parallel(
                            Actions.alpha(0,0.5f),
                            Actions.moveTo(amountLabel.getX(),amountLabel.getY()+amountLabel.getHeight()*0.25f,0.5f)
                    ), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The field is cleared before the label is detached, so a showWin
                            // during the final step builds a new popup rather than writing into a
                            // label that is leaving.
                            amountLabel = null;
                        }
                    }), new Action() {
                        @Override
                        public boolean act(float delta) {
                            // This detaches the label from the group and drops the action's actor
                            // reference. Returning true tells the sequence the action is finished.
                            actor.remove();
                            actor = null;
                            return true;
                        }
                    }));
            // A shadow copy in the shadow style, offset 2 right and 2 down, runs the same hold,
            // fade and clear sequence.
            shadowLabel = new ScaledLabel(game.formatAmount(amount), game.getAssets().getShadowStyle(), 0.18f, Touchable.disabled, getWidth(), getHeight()*0.2f, Align.bottom, 2, getHeight()*0.5f + y-2);
            shadowLabel.addAction(Actions.sequence(Actions.delay(1f),
                    Actions.parallel(
                            Actions.alpha(0,0.5f),
                            Actions.moveTo(shadowLabel.getX(),shadowLabel.getY()+shadowLabel.getHeight()*0.25f,0.5f)
                    ), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            shadowLabel = null;
                        }
                    }), new Action() {
                        @Override
                        public boolean act(float delta) {
                            actor.remove();
                            actor = null;
                            return true;
                        }
                    }));
            // The shadow is added first so the amount label draws over it.
            addActor(shadowLabel);
            addActor(amountLabel);
        }
    }
    /**
     * Hit test in the caller's coordinate space, where xDelta and yDelta shift this spot's
     * position into that space. The strict comparisons exclude edge points. Example: a spot at
     * (100,50) sized 40 by 20 with deltas (10,0) accepts x strictly in (110,150) and y strictly in
     * (50,70).
     */
    public boolean contains(float x, float y, float xDelta, float yDelta){
        float left = getX()+xDelta;
        float bottom = getY()+yDelta;
        return x > left && x < left + getWidth() && y > bottom && y < bottom+getHeight();
    }
    /**
     * A linear scan over coveredNumbers that returns false when num is absent. Track spots hold
     * track ids, so a table number never matches them.
     */
    public boolean covers(int num){
        for(int i = 0; i<coveredNumbers.length; i++){
            if(coveredNumbers[i] == num) return true;
        }
        return false;
    }
    /**
     * Removes one stake whose time and count both match. It searches from the end, so the most
     * recently appended match goes first and any earlier duplicates stay. With no match the list
     * is unchanged.
     */
    public void removeBet(long time, int amount){
        int index = -1;
        for(int i = bets.size()-1; i>-1; i--){
            if(time == bets.get(i).time){
                if(amount == bets.get(i).count){
                    index = i;
                    break;
                }
            }
        }
        if(index!=-1){
            bets.remove(index);
        }
    }
    /**
     * Repositions the spot for the current orientation, then recentres any chip. It uses margin,
     * gridHeight and trackHeight from construction rather than re-measuring parent. The portrait
     * branch reproduces the constructor's rectangles, and the landscape branch turns the table so
     * grid rows run along x and the track runs horizontally. It relies on the label and highlight
     * the constructor made for the ids that use them.
     */
    public void layout(Group parent){
        if(game.getPlatform().isLandscape()) {
            // This is the x where the landscape grid starts. The grid spans gridHeight from here,
            // and the column-bet strip takes the final margin of the parent's width.
            float table_size = parent.getWidth()-margin-gridHeight;//начало стола тут
            if (number < 37) {
                if(number==0){
                    // Zero becomes a vertical strip at x 0 over the top 60% of the height. The
                    // highlight gets swapped width and height at the spot's right edge, and a 90
                    // degree counter-clockwise turn about its origin makes it cover the spot.
                    setBounds(0, parent.getHeight()*0.4f, margin, parent.getHeight()*0.6f);
                    highlight.setBounds(getWidth(),0,getHeight(), getWidth());
                    highlight.setRotation(90);
                }else{
                    // Column (n-1)/3 runs along x, each gridHeight/12 wide, and (n-1)%3 picks the
                    // row band at 0.4h, 0.6h or 0.8h. Example for 5: x = table_size +
                    // gridHeight/12 and y = 0.6h.
                    setBounds(table_size + (((number-1) / 3) * gridHeight / 12), parent.getHeight()*(0.4f + ((number-1)%3)*0.2f),  gridHeight/12, parent.getHeight()*0.2f);
                    highlight.setBounds(0, 0,getWidth(), getHeight());
                }
                // The label is recentred because the landscape cell has a different shape from the
                // portrait one.
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
            }else if(number>36 && number <49){//split, columns 1 and 2
                float side = parent.getHeight()*0.1f;
                // The splits keep one grid column of width and now straddle the band boundaries at
                // 0.6h and 0.8h.
                setBounds(table_size + (number-37) * gridHeight / 12, parent.getHeight()*0.6f - side*0.5f, gridHeight/12, side);
            }else if(number>48 && number <61){//split, columns 2 and 3
                float side = parent.getHeight()*0.1f;
                setBounds(table_size + (number-49) * gridHeight / 12, parent.getHeight()*0.8f - side*0.5f, gridHeight/12, side);
            }else if(number>60 && number <94){//split, adjacent rows
                float side = parent.getHeight()*0.1f;
                // (n-61)/3 + 1 picks the column boundary between the two numbers. Split 61,
                // covering 1 and 4, lands at table_size + gridHeight/12 - side/2.
                setBounds(table_size + ((number-61)/3 + 1) * gridHeight / 12 -side*0.5f, parent.getHeight()*(0.4f + ((number-1)%3)*0.2f), side,  parent.getHeight()*0.2f);
            }else if(number>93 && number <105){//four - up
                float side = parent.getHeight()*0.1f;
                // The corner is centred on column boundary n-93, so 94 sits between the columns
                // holding 1 and 4, and on 0.6h. 105 to 115 do the same at 0.8h.
                setBounds(table_size + (number-93) * gridHeight / 12-0.5f*side, parent.getHeight()*0.6f - 0.5f*side, side,  side);
            }else if(number>104 && number <116){//four - down
                float side = parent.getHeight()*0.1f;
                setBounds(table_size + (number-104) * gridHeight / 12-0.5f*side, parent.getHeight()*0.8f - 0.5f*side, side,  side);
            }else if(number>115 && number <128){//street
                // Streets move above the grid: y equals the parent's height and the strip is 0.05h
                // tall, one grid column wide.
                setBounds(table_size + (number-116) * gridHeight / 12, parent.getHeight(), gridHeight/12, parent.getHeight()*0.05f);
            }else if(number>127 && number <140){
                switch (number){
                    case 128:
                        // The three column bets become strips at the right edge, margin wide, and
                        // their highlights get the same swap and rotation as zero.
                        setBounds(parent.getWidth()-margin,parent.getHeight()*0.4f,margin, parent.getHeight()*0.2f);
                        highlight.setBounds(getWidth(),0,getHeight(), getWidth());
                        highlight.setRotation(90);
                        break;
                    case 129:
                        setBounds(parent.getWidth()-margin,parent.getHeight()*0.6f,margin, parent.getHeight()*0.2f);
                        highlight.setBounds(getWidth(),0,getHeight(), getWidth());
                        highlight.setRotation(90);
                        break;
                    case 130:
                        setBounds(parent.getWidth()-margin,parent.getHeight()*0.8f,margin, parent.getHeight()*0.2f);
                        highlight.setBounds(getWidth(),0,getHeight(), getWidth());
                        highlight.setRotation(90);
                        break;
                    case 131:
                        // Dozens take thirds of gridHeight in the band from 0.2h to 0.4h. The six
                        // bets from 134 take sixths in the band from 0 to 0.2h.
                        setBounds(table_size,parent.getHeight()*0.2f,gridHeight/3,parent.getHeight()*0.2f);
                        break;
                    case 132:
                        setBounds(table_size+gridHeight/3,parent.getHeight()*0.2f,gridHeight/3,parent.getHeight()*0.2f);
                        break;
                    case 133:
                        setBounds(table_size+gridHeight*2/3,parent.getHeight()*0.2f,gridHeight/3,parent.getHeight()*0.2f);
                        break;
                    case 134:
                        setBounds(table_size,0,gridHeight/6,parent.getHeight()*0.2f);
                        highlight.setBounds(getWidth(),0,getHeight(), getWidth());
                        highlight.setRotation(90);
                        break;
                    case 135:
                        setBounds(table_size+gridHeight*5/6,0,gridHeight/6,parent.getHeight()*0.2f);
                        highlight.setBounds(getWidth(),0,getHeight(), getWidth());
                        highlight.setRotation(90);
                        break;
                    case 136:
                        setBounds(table_size+gridHeight/6,0,gridHeight/6,parent.getHeight()*0.2f);
                        break;
                    case 137:
                        setBounds(table_size+gridHeight*4/6,0,gridHeight/6,parent.getHeight()*0.2f);
                        break;
                    case 138:
                        setBounds(table_size+gridHeight*2/6,0,gridHeight/6,parent.getHeight()*0.2f);
                        break;
                    case 139:
                        setBounds(table_size+gridHeight*3/6,0,gridHeight/6,parent.getHeight()*0.2f);
                        break;
                }
                // Ids 128 to 130, 134 and 135 have already set rotated highlight bounds above. The
                // other outside bets get plain full-size bounds.
                if(highlight!= null && number!=134&& number!=135&& number!=128&& number!=129&& number!=130) highlight.setBounds(0,0,getWidth(),getHeight());
            } else if(number== 140){//track top right
                // Curved pieces keep the highlight size set at construction with width and height
                // swapped, so the landscape spot is the portrait piece turned 90 degrees. The
                // highlight moves to the spot's right edge and is rotated to fill it.
                setBounds(edgeMargin-highlight.getHeight(),parent.getHeight() - highlight.getWidth(), highlight.getHeight(), highlight.getWidth());
                label.setPosition(getWidth()*0.5f - label.getWidth()*0.25f, (getHeight()-label.getWidth())*0.5f);
                highlight.setPosition(getWidth(),0);
                highlight.setRotation(90);
            }else if(140<number && number<148){//edge bets
                // Track slots now run along x from edgeMargin, each trackHeight/16 wide, on the
                // upper band starting at 2h/3. 141 is slot 0 and 147 is slot 6.
                setBounds(edgeMargin+(number-141)*trackHeight/16,parent.getHeight()*2/3,trackHeight/16,parent.getHeight()/3);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number==148){//orphans low
                // 148 to 150 again share five sixteenths split three ways, now left to right from
                // slot 7. 148 starts there, 149 one piece later, and 150 two pieces later.
                setBounds(edgeMargin+trackHeight*(7f/16f),parent.getHeight()*2/3,trackHeight*(5f/16f)/3f,parent.getHeight()/3);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number==149){//orphans mover
                setBounds(edgeMargin+trackHeight*(7f/16f)+trackHeight*(5f/16f)/3f,parent.getHeight()*2/3,trackHeight*(5f/16f)/3f,parent.getHeight()/3);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number==150){//orphans high
                setBounds(edgeMargin+trackHeight*(7f/16f)+trackHeight*(10f/16f)/3f,parent.getHeight()*2/3,trackHeight*(5f/16f)/3f,parent.getHeight()/3);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(150<number && number<155){//edge bets
                // These are measured back from the right edge: 154 starts one slot left of width
                // minus edgeMargin, and 151 starts four slots left.
                setBounds(parent.getWidth()-edgeMargin-(155-number)*trackHeight/16,parent.getHeight()*2/3,trackHeight/16,parent.getHeight()/3);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number==155){//track bottom right
                setBounds(parent.getWidth()-edgeMargin, parent.getHeight()-highlight.getWidth(), highlight.getHeight(), highlight.getWidth());
                label.setPosition(getWidth()*0.5f - label.getWidth()*0.75f, (getHeight()-label.getHeight())*0.5f);
                highlight.setPosition(getWidth(),0);
                highlight.setRotation(90);
            }else if(number==156){//track bottom, right half
                setBounds(parent.getWidth()-highlight.getHeight(), parent.getHeight()*0.5f, highlight.getHeight(), highlight.getWidth());
                label.setPosition(getWidth()*0.5f - label.getWidth()*0.5f, getHeight()*0.5f - label.getWidth()*0.75f);
                highlight.setPosition(getWidth(),0);
                highlight.setRotation(90);
            }else if(number==157){//track bottom, left half
                setBounds(parent.getWidth() - highlight.getHeight(),parent.getHeight()*0.5f-highlight.getWidth(),highlight.getHeight(), highlight.getWidth());
                label.setPosition(getWidth()*0.5f - label.getWidth()*0.5f, getHeight()*0.5f - label.getWidth()*0.25f);
                highlight.setPosition(getWidth(),0);
                highlight.setRotation(90);
            }else if(number==158){//track bottom left
                setBounds(parent.getWidth()-edgeMargin,0, highlight.getHeight(), highlight.getWidth());
                label.setPosition(getWidth()*0.5f - label.getWidth()*0.75f, (getHeight()-label.getHeight())*0.5f);
                highlight.setPosition(getWidth(),0);
                highlight.setRotation(90);
            }else if(158<number && number<175){//edge bets
                // The lower band is at y 0. 159 takes slot 15, counting down to 174 at slot 0.
                setBounds(edgeMargin+(15-(number-159))*trackHeight/16,0,trackHeight/16,parent.getHeight()/3);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number==175){//track top left
                setBounds(edgeMargin-highlight.getHeight(),0,highlight.getHeight(), highlight.getWidth());
                label.setPosition(getWidth()*0.5f - label.getWidth()*0.25f, (getHeight()-label.getWidth())*0.5f);
                highlight.setPosition(getWidth(),0);
                highlight.setRotation(90);
            }else if(number==176){//track top middle
                setBounds(0,(parent.getHeight()-highlight.getWidth())*0.5f,highlight.getHeight(), highlight.getWidth());
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getWidth()) * 0.5f);
                highlight.setPosition(getWidth(), 0);
                highlight.setRotation(90);
            }else if(number==177){//spiel
                // The group bets use the highlight's stored size swapped and are centred
                // vertically. Spiel is centred on x = edgeMargin plus one slot.
                setBounds( edgeMargin + trackHeight/16 - highlight.getHeight()*0.5f, (parent.getHeight()-highlight.getWidth())*0.5f,
                        highlight.getHeight(), highlight.getWidth());
                highlight.setPosition(getWidth(), 0);
                highlight.setRotation(90);
            }else if(number==178){//series b
                setBounds( edgeMargin + (trackHeight*7f/16f) - highlight.getHeight(), (parent.getHeight()-highlight.getWidth())*0.5f,
                        highlight.getHeight(), highlight.getWidth());
                highlight.setPosition(getWidth(), 0);
                highlight.setRotation(90);
            }else if(number==179){//orphans b
                setBounds( parent.getWidth() - edgeMargin - trackHeight*9f/16f, (parent.getHeight()-highlight.getWidth())*0.5f,
                        highlight.getHeight(), highlight.getWidth());
                highlight.setPosition(getWidth(), 0);
                highlight.setRotation(90);
            }else if(number==180){//series a
                setBounds( parent.getWidth() - edgeMargin - trackHeight*4f/16f, (parent.getHeight()-highlight.getWidth())*0.5f,
                        highlight.getHeight(), highlight.getWidth());
                highlight.setPosition(getWidth(), 0);
                highlight.setRotation(90);
            }else if(180<number && number <192) {//six line
                float side = parent.getHeight() * 0.1f;
                // Six lines sit above the grid like streets, square and centred on column boundary
                // n-180.
                setBounds(table_size + (number - 180) * gridHeight / 12 - 0.5f*side, parent.getHeight(), side, side);
            }else if(number==192){//first four
                float side = parent.getHeight()*0.1f;
                // First four sits above the grid at the line where the grid starts.
                setBounds(table_size-0.5f*side, parent.getHeight(), side, side);
            }else if(number==193){//line 0
                float side = parent.getHeight()*0.1f;
                // 193 and 194 are centred on the grid's starting line at the 0.6h and 0.8h band
                // boundaries.
                setBounds(table_size-0.5f*side, parent.getHeight()*0.6f - 0.5f*side, side,  side);
            }else if(number==194){//line 0
                float side = parent.getHeight()*0.1f;
                setBounds(table_size-0.5f*side, parent.getHeight()*0.8f - 0.5f*side, side,  side);
            }else if(number==195){//top bet
                // Each strip is 0.1h wide, straddling table_size, and 0.2h tall over the band at
                // 0.4h, 0.6h or 0.8h, one for each of 195 to 197.
                setBounds(table_size-parent.getHeight()*0.05f, parent.getHeight()*0.4f,
                        parent.getHeight()*0.1f, parent.getHeight()*0.2f);
            }else if(number==196){//top bet
                setBounds(table_size-parent.getHeight()*0.05f, parent.getHeight()*0.6f,
                        parent.getHeight()*0.1f, parent.getHeight()*0.2f);
            }else if(number==197){//top bet
                setBounds(table_size-parent.getHeight()*0.05f,parent.getHeight()*0.8f,
                        parent.getHeight()*0.1f, parent.getHeight()*0.2f);
            }
        }else{
            // Portrait repeats the constructor's rectangles and resets the rotations and highlight
            // bounds a landscape pass may have set, so the layout can switch orientation in either
            // direction.
            if(number<37) {//numbers
                if(number==0){
                    setBounds(parent.getWidth()*0.4f, parent.getHeight()-margin, parent.getWidth()*0.6f, margin);
                    highlight.setRotation(0);
                }else {
                    setBounds(parent.getWidth()*(0.4f + ((number-1)%3)*0.2f), margin + (36-number)/3 * gridHeight/12f, parent.getWidth() * 0.2f, gridHeight / 12f);
                }
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number>36 && number <49){//split, columns 1 and 2
                float side = parent.getWidth()*0.1f;
                setBounds(parent.getWidth()*0.6f -side*0.5f, margin + (11-(number-37))*gridHeight/12f, side, gridHeight/12f);
            }else if(number>48 && number <61){//split, columns 2 and 3
                float side = parent.getWidth()*0.1f;
                setBounds(parent.getWidth()*0.8f - side*0.5f, margin + (11-(number-49))*gridHeight/12f, side, gridHeight/12f);
            }else if(number>60 && number <94){//split, adjacent rows
                float side = parent.getWidth()*0.1f;
                setBounds(parent.getWidth()*(0.4f + ((number-1)%3)*0.2f), margin + (36-(number-60))/3 * gridHeight/12f-0.5f*side, parent.getWidth()*0.2f,  side);
            }else if(number>93 && number <105){//four
                float side = parent.getWidth()*0.1f;
                setBounds(parent.getWidth()*0.6f - 0.5f*side, margin + (11-(number-94))*gridHeight/12f-0.5f*side,  side,  side);
            }else if(number>104 && number <116){//four
                float side = parent.getWidth()*0.1f;
                setBounds(parent.getWidth()*0.8f - 0.5f*side, margin + (11-(number-105))*gridHeight/12f-0.5f*side,  side,  side);
            }else if(number>115 && number <128){//street
                setBounds(parent.getWidth(), margin + (127-number)*gridHeight/12f, parent.getWidth()*0.05f, gridHeight/12f);
            }else if(number>127 && number <140){
                switch (number){
                    case 128:
                        setBounds(parent.getWidth()*0.4f,0,parent.getWidth()*0.2f, margin);
                        highlight.setRotation(0);
                        break;
                    case 129:
                        setBounds(parent.getWidth()*0.6f,0,parent.getWidth()*0.2f, margin);
                        highlight.setRotation(0);
                        break;
                    case 130:
                        setBounds(parent.getWidth()*0.8f,0,parent.getWidth()*0.2f,margin);
                        highlight.setRotation(0);
                        break;
                    case 131:
                        setBounds(parent.getWidth()*0.2f,margin+gridHeight*2/3,parent.getWidth()*0.2f,gridHeight/3);
                        break;
                    case 132:
                        setBounds(parent.getWidth()*0.2f,margin+gridHeight/3,parent.getWidth()*0.2f,gridHeight/3);
                        break;
                    case 133:
                        setBounds(parent.getWidth()*0.2f,margin,parent.getWidth()*0.2f,gridHeight/3);
                        break;
                    case 134:
                        setBounds(0,margin+gridHeight*5/6,parent.getWidth()*0.2f,gridHeight/6);
                        highlight.setRotation(0);
                        break;
                    case 135:
                        setBounds(0,margin,parent.getWidth()*0.2f,gridHeight/6);
                        highlight.setRotation(0);
                        break;
                    case 136:
                        setBounds(0,margin+gridHeight*4/6,parent.getWidth()*0.2f,gridHeight/6);
                        break;
                    case 137:
                        setBounds(0,margin+gridHeight/6,parent.getWidth()*0.2f,gridHeight/6);
                        break;
                    case 138:
                        setBounds(0,margin+gridHeight*3/6,parent.getWidth()*0.2f,gridHeight/6);
                        break;
                    case 139:
                        setBounds(0,margin+gridHeight*2/6,parent.getWidth()*0.2f,gridHeight/6);
                        break;
                }
                // This runs for every id from 128 to 139, undoing the swapped landscape highlight
                // bounds of 128 to 130, 134 and 135.
                if(highlight!= null) highlight.setBounds(0,0,getWidth(),getHeight());
            } else if(number== 140){//track top right
                // Curved pieces use the highlight's unswapped size again. That size is still the
                // one from construction, because layout only moves and rotates these highlights.
                setBounds(parent.getWidth()-highlight.getWidth(), parent.getHeight()-edgeMargin, highlight.getWidth(), highlight.getHeight());
                label.setPosition((getWidth()-label.getWidth())*0.5f, getHeight()*0.5f - label.getWidth()*0.75f);
                highlight.setPosition(0,0);
                highlight.setRotation(0);
            }else if(number>140 && number<148){//edge bets
                setBounds(parent.getWidth()*2/3,edgeMargin+(15-(number-141))*trackHeight/16,parent.getWidth()/3,trackHeight/16);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number==148){//orphans low
                // 148 sits highest again, at 4/16 plus two pieces, matching the constructor.
                setBounds(parent.getWidth()*2/3,edgeMargin+trackHeight*(4f/16f)+trackHeight*(10f/16f)/3f,parent.getWidth()/3,(trackHeight*(5f/16f))/3f);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number==149) {//orphans mover
                setBounds(parent.getWidth() * 2 / 3, edgeMargin + trackHeight * (4f / 16f) + trackHeight * (5f / 16f) / 3f, parent.getWidth() / 3, (trackHeight * (5f / 16f)) / 3f);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number==150) {//orphans high
                setBounds(parent.getWidth()*2/3,edgeMargin+trackHeight*(4f/16f),parent.getWidth()/3,(trackHeight*(5f/16f))/3f);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number>150 && number<155){//edge bets
                setBounds(parent.getWidth()*2/3,edgeMargin+(13-(number-141))*trackHeight/16,parent.getWidth()/3,trackHeight/16);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number==155){//track bottom right
                setBounds(parent.getWidth()-highlight.getWidth(),edgeMargin-highlight.getHeight(), highlight.getWidth(), highlight.getHeight());
                label.setPosition((getWidth()-label.getWidth())*0.5f, getHeight()*0.45f);
                highlight.setPosition(0,0);
                highlight.setRotation(0);
            }else if(number==156){//track bottom, right half
                setBounds(parent.getWidth()*0.5f,0, highlight.getWidth(), highlight.getHeight());
                label.setPosition(getWidth()*0.5f - label.getWidth()*0.75f, (getHeight()-label.getHeight())*0.5f);
                highlight.setPosition(0,0);
                highlight.setRotation(0);
            }else if(number==157){//track bottom, left half
                setBounds(parent.getWidth()*0.5f - highlight.getWidth(),0,highlight.getWidth(), highlight.getHeight());
                label.setPosition(getWidth()*0.5f - label.getWidth()*0.25f, (getHeight()-label.getHeight())*0.5f);
                highlight.setPosition(0,0);
                highlight.setRotation(0);
            }else if(number==158){//track bottom left
                setBounds(0,edgeMargin-highlight.getHeight(), highlight.getWidth(), highlight.getHeight());
                label.setPosition((getWidth()-label.getWidth())*0.5f, getHeight()*0.45f);
                highlight.setPosition(0,0);
                highlight.setRotation(0);
            }else if(158<number && number<175){//edge bets
                setBounds(0,edgeMargin+(number-159)*trackHeight/16,parent.getWidth()/3,trackHeight/16);
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setBounds(0,0,getWidth(),getHeight());
            }else if(number==175){//track top left
                setBounds(0,parent.getHeight()-edgeMargin,highlight.getWidth(), highlight.getHeight());
                label.setPosition((getWidth()-label.getWidth())*0.5f, getHeight()*0.5f - label.getWidth()*0.75f);
                highlight.setPosition(0,0);
                highlight.setRotation(0);
            }else if(number==176){//track top middle
                setBounds((parent.getWidth()-highlight.getWidth())*0.5f,parent.getHeight()-highlight.getHeight(),
                        highlight.getWidth(), highlight.getHeight());
                label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f);
                highlight.setPosition(0,0);
                highlight.setRotation(0);
            }else if(number==177){//spiel
                setBounds((parent.getWidth()-highlight.getWidth())*0.5f,
                        parent.getHeight()-edgeMargin - (trackHeight/16) - highlight.getHeight()*0.5f,
                        highlight.getWidth(), highlight.getHeight());
                highlight.setPosition(0,0);
                highlight.setRotation(0);
            }else if(number==178){//series b
                setBounds((parent.getWidth()-highlight.getWidth())*0.5f,
                        parent.getHeight()-edgeMargin - (trackHeight*7f/16f),
                        highlight.getWidth(), highlight.getHeight());
                highlight.setPosition(0,0);
                highlight.setRotation(0);
            }else if(number==179){//orphans b
                setBounds((parent.getWidth()-highlight.getWidth())*0.5f,
                        edgeMargin+(trackHeight*(4f/16f)),
                        highlight.getWidth(), highlight.getHeight());
                highlight.setPosition(0,0);
                highlight.setRotation(0);
            }else if(number==180){//series a
                setBounds((parent.getWidth()-highlight.getWidth())*0.5f,
                        edgeMargin+trackHeight*(4f/16f)-highlight.getHeight(),
                        highlight.getWidth(), highlight.getHeight());
                highlight.setPosition(0,0);
                highlight.setRotation(0);
            }else if(180<number && number <192) {//six line
                float side = parent.getWidth() * 0.1f;
                setBounds(parent.getWidth(), margin + (11-(number-181))*gridHeight/12f-0.5f*side, side,  side);
            }else if(number==192){//first four
                float side = parent.getWidth()*0.1f;
                setBounds(parent.getWidth(), margin+gridHeight-0.5f*side, side, side);
            }else if(number==193){//line 0
                float side = parent.getWidth()*0.1f;
                setBounds(parent.getWidth()*0.6f - 0.5f*side, margin + gridHeight-0.5f*side,  side,  side);
            }else if(number==194){//line 0
                float side = parent.getWidth()*0.1f;
                setBounds(parent.getWidth()*0.8f - 0.5f*side, margin + gridHeight-0.5f*side,  side,  side);
            }else if(number==195){//top bet
                setBounds(parent.getWidth()*0.4f, margin + gridHeight - parent.getWidth()*0.05f, parent.getWidth()*0.2f, parent.getWidth()*0.1f);
            }else if(number==196){//top bet
                setBounds(parent.getWidth()*0.6f, margin + gridHeight - parent.getWidth()*0.05f, parent.getWidth()*0.2f,parent.getWidth()*0.1f);
            }else if(number==197){//top bet
                setBounds(parent.getWidth()*0.8f, margin + gridHeight - parent.getWidth()*0.05f, parent.getWidth()*0.2f, parent.getWidth()*0.1f);
            }
        }
        // Centres the chip using its actual size, whereas placeChip positions it from its chipSize
        // argument.
        if(chip != null) chip.setPosition((getWidth()-chip.getWidth())*0.5f, (getHeight()-chip.getHeight())*0.5f);
    }
    /**
     * Shows or hides the highlight and clears what highlightFor left behind: the tint returns to
     * white and a zero-duration alpha action restores full opacity. It does nothing on spots built
     * without a highlight.
     */
    public void setHighlighted(boolean visible){
        if(highlight!= null){
            highlight.setColor(Color.WHITE);
            highlight.addAction(Actions.alpha(1));
            highlight.setVisible(visible);
        }
    }
    /**
     * Shows this spot's highlight for the id num. The spot whose own id equals num is tinted with
     * highlightColor, and any other is dimmed to 70% opacity by an action. setHighlighted undoes
     * both the tint and the dimming.
     */
    public void highlightFor(int num){
        if(highlight!= null){
            if(this.number == num) highlight.setColor(highlightColor);
            else{
                highlight.addAction(Actions.alpha(0.7f));
            }
            highlight.setVisible(true);
        }
    }
    /**
     * onlyMyBets selects myBetsAmount, otherwise allBetsAmount. An existing chip is updated and
     * recentred at once. A new chip appears only after delay seconds.
     */
    public void placeChip(float delay, float chipSize, boolean onlyMyBets){
        // The visibility of an existing chip is left untouched, so a chip still waiting for its
        // delayed reveal stays hidden until the delay fires.
        if(chip!=null){
            if(onlyMyBets) chip.setValue(myBetsAmount);
            else chip.setValue(allBetsAmount);
            chip.setPosition((getWidth()-chipSize)*0.5f, (getHeight()-chipSize)*0.5f);
        }else {
            // The new chip's value and position are set at once and it is added hidden. Only its
            // visibility waits for the delay action.
            chip = new ImageStackGroup(chipSize);
            if(onlyMyBets) chip.setValue(myBetsAmount);
            else chip.setValue(allBetsAmount);
            chip.setPosition((getWidth()-chipSize)*0.5f, (getHeight()-chipSize)*0.5f);
            chip.setVisible(false);
            addActor(chip);
            chip.addAction(Actions.delay(delay, Actions.run(new Runnable() {
                @Override
                public void run() {
                    chip.setVisible(true);
                }
            })));
        }
    }
}
