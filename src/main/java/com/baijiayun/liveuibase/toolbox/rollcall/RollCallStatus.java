package com.baijiayun.liveuibase.toolbox.rollcall;

/**
 * The teacher's roll call: none yet, started, running, cooling down before the next one, ended.
 */
public enum RollCallStatus {
    None,
    Start,
    Going,
    CoolDown,
    End
}
