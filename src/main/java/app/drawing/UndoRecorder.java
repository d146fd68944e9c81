/*
 * Keeps undo and redo stacks of commands, with index 0 as the top of each, and hands the actual
 * undo or redo work to a required callback. Recording a new command empties the redo stack. Undo
 * moves a command to the redo stack and redo moves it back, but only when the callback reports
 * success. The callback hears about state only when canUndo or canRedo actually flips.
 */
package app.drawing;

import app.log.Logger;
import app.message.Command;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UndoRecorder {
    public interface Callback2{
        boolean undo(UndoRecorder recorder,String cmd,String param, Serializable[] args) throws Exception;
        boolean redo(UndoRecorder recorder,String cmd,String param,Serializable[] args) throws Exception;
        void onStateChanged(UndoRecorder recorder,boolean canUndo,boolean canRedo);
    }
    private final List<Command> undoStack=new ArrayList<>();
    private final List<Command> redoStack=new ArrayList<>();
    private final Callback2 listener;

    public UndoRecorder(Callback2 listener) {
        this.listener=listener;
        if(null==this.listener){
            throw new RuntimeException("获取记录器View失败!");
        }
    }

    /**
     * Callers snapshot both flags before changing the stacks and pass them in, so the listener
     * fires only on a transition; for example, the first record moves canUndo from false to true.
     */
    private void onChanged(boolean lastUndo,boolean lastRedo){
        boolean newUndo=this.canUndo();
        boolean newRedo=this.canRedo();
        if(lastUndo != newUndo || lastRedo != newRedo){
            listener.onStateChanged(this,newUndo,newRedo);
        }
    }

    /**
     * 记录新的变化 （未被恢复和已变化的命令不在可恢复）
     * @param cmd 记录的命令
     */
    public void record(Command cmd){
        if(null==cmd){
            return;
        }
        boolean lastUndo=this.canUndo();
        boolean lastRedo=this.canRedo();
        undoStack.add(0,cmd);
        redoStack.clear();
        onChanged(lastUndo,lastRedo);
    }

    public boolean canRedo(){
        return redoStack.size()>0;
    }

    public boolean canUndo(){
        return undoStack.size()>0;
    }

    public boolean redo(){
        int size=redoStack.size();
        if(size>0){
            boolean lastUndo=this.canUndo();
            boolean lastRedo=this.canRedo();
            // If the callback returns false or throws, the removed command is dropped from both
            // stacks rather than put back.
            Command cmd=redoStack.remove(0);
            if(null!=cmd){
                try {
                    if(listener.redo(this,cmd.getCmd(), cmd.getParam(),cmd.getDatas())){
                        undoStack.add(0,cmd);
                    }
                } catch (Exception e) {
                    Logger.error("Recorder.redo",e);
                }
            }
            onChanged(lastUndo,lastRedo);
        }
        // size was read before removal, so true means at least one more command is left to redo,
        // whatever the callback returned; a stack holding 1 entry gives false.
        return size>1;
    }

    public boolean undo(){
        int size=undoStack.size();
        if(size>0){
            boolean lastUndo=this.canUndo();
            boolean lastRedo=this.canRedo();
            // As in redo, a command whose undo fails or returns false is lost from both stacks.
            Command cmd=undoStack.remove(0);
            if(null!=cmd){
                try {
                    if(listener.undo(this,cmd.getCmd(), cmd.getParam(), cmd.getDatas())){
                        redoStack.add(0,cmd);
                    }
                } catch (Exception e) {
                    Logger.error("Recorder.undo",e);
                }
            }
            onChanged(lastUndo,lastRedo);
        }
        return size>1;
    }
}
