package com.zalvetor;

    class CharLayout {
        /**
         * The tokenIndex argument is stored as lineIndex. Row, column, width and height are left
         * at 0 here.
         */
        CharLayout(DisplayEditor widget, int index, float x, float y, int tokenIndex) {
            editor = widget;
            this.index = index;
            lineIndex = tokenIndex;
            this.x = x;
            this.y = y;
        }

        final DisplayEditor editor;
        public int row;
        public int column;
        public int width;
        public int height;
        public int index;
        public int lineIndex;
        public float x;
        public float y;
    }
