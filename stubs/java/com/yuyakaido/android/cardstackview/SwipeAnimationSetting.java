// Stand-in for CardStackView 2.x (com.yuyakaido.android:card-stack-view), which no registry serves.
package com.yuyakaido.android.cardstackview;

import android.view.animation.Interpolator;

public class SwipeAnimationSetting {
    final Direction direction;

    private SwipeAnimationSetting(Direction direction) {
        this.direction = direction;
    }

    public static class Builder {
        private Direction direction = Direction.Right;

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        /**
         * Duration and interpolator are dropped here, while CardStackView's builder keeps them for
         * the swipe animation.
         */
        public Builder setDuration(int duration) {
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            return this;
        }

        public SwipeAnimationSetting build() {
            return new SwipeAnimationSetting(direction);
        }
    }
}
