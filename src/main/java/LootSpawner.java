/*
 * Randomly spawns at most one item actor at a given position, choosing from the twelve parallel
 * entries of itemNames and dropTable. Every spawn builds an Actor whose id is 100 plus the item
 * index, takes its frame from column 3, appends it to Game.actors and increments
 * ItemStats.spareCounts at that index. Behavior type 0 only rolls the last item. Types 1 and 2
 * drop half the time, picking among items 0-5 or 6-10 either by table weights or with the item
 * named by type favored.
 */
import java.util.Random;

public class LootSpawner {
	
	public static String[] itemNames = {"马蹄跌", "宝石", "马刺", "军服", "军帽" , "军章" , "项链",
	 "印第安头饰", "小袋子", "回旋镖", "金条", "幸运勋章"};
		
	//per item; column 2 is the drop weight, column 3 the state given to the dropped item
	public static int[][] dropTable =	{{6 , 1 , 20 , 0 },   //马蹄跌
										{30, 1 , 5  , 9 },   // 宝石
										{9 , 1 , 10  , 10},   //马刺
										{8 , 1 , 25 , 3 },   //军服
										{5 , 1 , 30 , 4 } , //军帽
										{16, 1 , 10 , 5 },	//军章		
										{8 , 2 , 30 , 1 },   //项链
										{10, 2 , 17 , 2 },   //印第安头饰
										{7 , 2 , 30 , 6 },  //小袋子
										{13, 2 , 18 , 7 },   //回旋镖
										{20, 2 , 5  , 8 },    //金条
										{0 , 0 , 5  , 11}};     //幸运勋章
										
	
	/**
	 * Shared by every call; each spawnLoot call draws one value from it, plus a second when a drop
	 * happens.
	 */
	public static Random random = new Random();
	
	public static void spawnLoot(int behaviorType, int type, int xPos, int yPos){
		// The remainder lies in -99..99, so abs gives 0..99, and the 50..99 checks below pass half
		// the time.
		int chance = Math.abs(random.nextInt() % 100);
		
		if(behaviorType == 0){ //only the lucky medal can drop
			
			// Also requires Achievements.progress[9] to differ from 1; id 111 is 100 plus row 11.
			if(chance >= 50 && chance <= 54 && Achievements.progress[9]!=1){ //5% drop rate
				Actor it = new Actor(111, "diaoluo");
				it.setPosition(xPos, yPos);
				it.setFrame(dropTable[11][3], 0);
				Game.actors.addElement(it);
				ItemStats.spareCounts[11]++;
			}
		}else if(type == -1){	//no preferred item, use the table's drop weights
			
			if(behaviorType == 1){ //items 0-5
				if(chance >= 50 && chance <= 99){
					int choice = Math.abs(random.nextInt() % 100);
					
					for(int i = 0; i <= 5; i++){
						// Rows 0-5 weigh 100 in total, so any choice in 0..99 lands on an item;
						// e.g. choice 23 leaves 3 after item 0 and -2 after item 1, dropping item
						// 1.
						choice-=dropTable[i][2];
						
						if(choice <= 0){
							Actor it = new Actor(100+i, "diaoluo");
							it.setPosition(xPos, yPos);
							it.setFrame(dropTable[i][3], 0);
							Game.actors.addElement(it);
							ItemStats.spareCounts[i]++;
							return;
						}
					}
				}
			}else if(behaviorType == 2){ //items 6-10
				
				if(chance >= 50 && chance <= 99){
					int choice = Math.abs(random.nextInt() % 100);
					
					for(int i = 6; i <= 10; i++){
						// Rows 6-10 also sum to 100, so this loop always finds an item.
						choice-=dropTable[i][2];
						
						if(choice <= 0){
							Actor it = new Actor(100+i, "diaoluo");
							it.setPosition(xPos, yPos);
							it.setFrame(dropTable[i][3], 0);
							Game.actors.addElement(it);
							ItemStats.spareCounts[i]++;
							return;
						}
					}
				}
			}
		}else{	//the item given by type gets most of the weight
			
			if(behaviorType == 1){ //items 0-5
				if(chance >= 50 && chance <= 99){
					int choice = Math.abs(random.nextInt() % 100);
					
					for(int i = 0; i <= 5; i++){
						if(i == type){
							choice-=80; //preferred item
						}else{
							// 80 for the favored item plus 4 for each of the other five totals 100
							// when type is 0-5.
							choice-=4;
						}
						
						if(choice <= 0){
							Actor it = new Actor(100+i, "diaoluo");
							it.setPosition(xPos, yPos);
							it.setFrame(dropTable[i][3], 0);
							Game.actors.addElement(it);
							ItemStats.spareCounts[i]++;
							return;
						}
					}
				}
			}else if(behaviorType == 2){ //items 6-10
				
				if(chance >= 50 && chance <= 99){
					int choice = Math.abs(random.nextInt() % 100);
					
					for(int i = 6; i <= 10; i++){
						if(i == type){
							choice-=80; //preferred item
						}else{
							// 80 plus 5 for each of the other four totals 100 when type is 6-10.
							choice-=5;
						}
						
						if(choice <= 0){
							Actor it = new Actor(100+i, "diaoluo");
							it.setPosition(xPos, yPos);
							it.setFrame(dropTable[i][3], 0);
							Game.actors.addElement(it);
							ItemStats.spareCounts[i]++;
							return;
						}
					}
				}
			}
		}
	}
}
