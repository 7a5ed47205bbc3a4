package com.sc.lk.room.view.board;

/** What a board asks its panel: the mode, the pen's kind, whether the user may draw, whether it is a pen little board. */
public interface OperateModeProvider {
    enum OperateMode {PEN, TEXT, SELECT, SCROLL}

    enum PenMode {PATH}

    OperateMode getOperateMode();

    PenMode getPenType();

    boolean ableOperate();

    boolean isPenLittleBoardView();
}
