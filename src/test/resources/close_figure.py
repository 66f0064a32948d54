"""Waits for an Octave figure window on $DISPLAY, leaves it up for a second, then asks it to close,
as its close button would.

Exits 1 when no figure shows within 30 seconds. Needs Debian's python3-xlib.
"""
import time
from Xlib import X, display, protocol

screen = display.Display()
root = screen.screen().root
protocols = screen.intern_atom("WM_PROTOCOLS")
delete = screen.intern_atom("WM_DELETE_WINDOW")
for _ in range(300):
    figures = [w for w in root.query_tree().children if (w.get_wm_name() or "").startswith("Figure")]
    if figures:
        time.sleep(1)
        message = protocol.event.ClientMessage(window=figures[0], client_type=protocols,
                                               data=(32, [delete, X.CurrentTime, 0, 0, 0]))
        figures[0].send_event(message)
        screen.flush()
        raise SystemExit(0)
    time.sleep(0.1)
raise SystemExit(1)
