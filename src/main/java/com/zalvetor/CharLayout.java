package com.zalvetor;

    class CharLayout {
        /**
         * The index of the first numerator box is stored as numeratorFirst. numeratorLast,
         * numeratorEndX, denominatorFirst and denominatorLast are set by DisplayEditor as it lays
         * out the rest of the fraction.
         */
        CharLayout(DisplayEditor widget, int startX, float top, float bottom, int numeratorFirst) {
            editor = widget;
            this.startX = startX;
            this.numeratorFirst = numeratorFirst;
            this.top = top;
            this.bottom = bottom;
        }

        final DisplayEditor editor;
        public int numeratorLast;
        public int numeratorEndX;
        public int denominatorFirst;
        public int denominatorLast;
        public int startX;
        public int numeratorFirst;
        public float top;
        public float bottom;
    }
