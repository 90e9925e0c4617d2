/**
 * Builds one quest's settings from row index of QuestData.quests, whose cells QuestData helpers
 * strip of tabs and parse. The constructor reads columns 0 to 13 in place; parseReward decodes
 * column 5 and reads column 6 only for 'E' and 'W' rewards, and parseCondition decodes column 7.
 * It ends with updateCompleted, which needs prerequisites already set and can be called again
 * later to recheck them against QuestData.counters.
 */
public class LevelInfo {
   public int index;
   public String name;
   public int timeLimit;
   public int par;
   public int[] prerequisites;
   public String iconName;
   public int rewardType;
   public int rewardValue;
   public int rewardCount;
   public String description;
   public String hint;
   public String extraText;
   public String titleText;
   public int conditionType;
   public int conditionValue;
   public int conditionExtra;
   public int bonusTime;
   public int bonusCoins;
   public int counter = 0;
   public boolean completed = false;

   public LevelInfo(int index) {
      this.index = index;
      this.name = QuestData.stripTabs(QuestData.quests[this.index][0]);
      this.timeLimit = QuestData.parseTabbedInt(QuestData.quests[this.index][1]);
      this.par = QuestData.parseTabbedInt(QuestData.quests[this.index][2]);
      this.prerequisites = QuestData.parsePrerequisites(QuestData.stripTabs(QuestData.quests[this.index][3]));
      this.iconName = QuestData.stripTabs(QuestData.quests[this.index][4]);
      this.parseReward(QuestData.quests[this.index][5]);
      this.parseCondition(QuestData.quests[this.index][7]);
      this.description = QuestData.stripTabs(QuestData.quests[this.index][8]);
      this.hint = QuestData.stripTabs(QuestData.quests[this.index][9]);
      this.extraText = QuestData.stripTabs(QuestData.quests[this.index][10]);
      this.titleText = QuestData.stripTabs(QuestData.quests[this.index][11]);
      this.bonusTime = QuestData.parseTabbedInt(QuestData.quests[this.index][12]);
      this.bonusCoins = QuestData.parseTabbedInt(QuestData.quests[this.index][13]);
      this.updateCompleted();
   }

   /**
    * The first character picks the kind: 'Q' keeps the whole number, 'X' splits it.
    * Other characters leave all three fields at 0.
    */
   private void parseCondition(String value) {
      value = QuestData.stripTabs(value);
      // An empty cell throws StringIndexOutOfBoundsException here, and non-numeric text after the
      // letter throws NumberFormatException from new Integer.
      switch(value.charAt(0)) {
         case 'Q':
            this.conditionType = 0;
            this.conditionValue = (new Integer(value.substring(1))).intValue();
            break;
         case 'X':
            this.conditionType = 1;
            // "X1234" gives conditionValue 1200 and conditionExtra 34, while "Q1234" gives
            // conditionValue 1234 and leaves conditionExtra 0.
            this.conditionValue = (new Integer(value.substring(1))).intValue() / 100 * 100;
            this.conditionExtra = (new Integer(value.substring(1))).intValue() % 100;
      }

   }

   public void updateCompleted() {
      // A lone -1 marks a quest with no prerequisites; an empty array also ends up completed
      // because the loop never runs.
      if (this.prerequisites.length == 1 && this.prerequisites[0] == -1) {
         this.completed = true;
         return;
      }

      this.completed = true;

      for(int i = 0; i < this.prerequisites.length; ++i) {
         // Every listed prerequisite must have counter value 2; an index outside
         // QuestData.counters throws ArrayIndexOutOfBoundsException.
         if (QuestData.counters[this.prerequisites[i]] != 2) {
            this.completed = false;
            break;
         }
      }

   }

   /**
    * 'A' is type 1 with no value, 'E' type 2 and 'W' type 0; the last two also read
    * the count from column 6.
    */
   private void parseReward(String value) {
      value = QuestData.stripTabs(value);
      // A first character other than 'A', 'E' or 'W' leaves rewardType at 0, the same as 'W', with
      // value and count 0.
      switch(value.charAt(0)) {
         case 'A':
            this.rewardType = 1;
            break;
         case 'E':
            this.rewardType = 2;
            this.rewardValue = (new Integer(value.substring(1))).intValue();
            this.rewardCount = (new Integer(QuestData.stripTabs(QuestData.quests[this.index][6]))).intValue();
            break;
         case 'W':
            this.rewardType = 0;
            this.rewardValue = (new Integer(value.substring(1))).intValue();
            this.rewardCount = (new Integer(QuestData.stripTabs(QuestData.quests[this.index][6]))).intValue();
      }

   }
}
