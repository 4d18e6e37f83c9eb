/*
 * Groups timers that target one device or scene, and derives the UI flags from that target. The
 * group remembers its first timer's module and type, and type 36 marks a scene target. A new timer
 * copies the first existing timer's target, or the given device or scene when the group is empty,
 * and starts at the current hour and minute. The setBean overloads retarget every timer at once
 * and clear the other kind of target.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceTimersBean implements Cloneable {


    @Expose
    public String name;
    @Expose
    public List<TimerBean> timers;

    /**
     * module and type are not exposed to Gson. They are rebuilt by initBeanData or the setBean
     * methods, and default to 0 and 1.
     */
    private int module;
    private int type = 1;

    public DeviceTimersBean() {
        timers = new ArrayList<TimerBean>();
    }

    /**
     * clone() is shallow and shares the timer objects, so the list is rebuilt with cloned timers,
     * each with its own device or scene copy; the source's timers keep theirs.
     */
    public DeviceTimersBean(DeviceTimersBean other) {
        DeviceTimersBean bean = other.clone();
        this.name = bean.name;
        this.timers = new ArrayList<>();
        if (bean.timers != null) {
            for (TimerBean timer : bean.timers) {
                TimerBean copy = timer.clone();
                if (timer.dianqi != null) {
                    copy.dianqi = new DianqiBean(timer.dianqi, true);
                }
                if (timer.scene != null) {
                    copy.scene = new SceneBean(timer.scene);
                }
                this.timers.add(copy);
            }
        }
        // Runs on the new timers, so the source group's devices are not re-initialized.
        initBeanData();
    }

    @Override
    protected DeviceTimersBean clone() {
        // Because the class implements Cloneable, super.clone does not throw here; the catch would
        // leave the result null.
        DeviceTimersBean copy = null;
        try {
            copy = (DeviceTimersBean) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * Initializes each timer's device and marks it as scene mode, and initializes each timer's
     * scene. Then it takes module and type from the first timer, using 36 for a scene target. An
     * empty list leaves module and type unchanged.
     */
    private void initBeanData() {
        if (timers.size() > 0) {
            for (TimerBean bean : timers) {
                if (null != bean.dianqi) {
                    bean.dianqi.initDevice();
                    bean.dianqi.getDevice().isSceneMode = true;
                }
                if (null != bean.scene) {
                    bean.scene.initScene();
                }

            }
            if (timers.get(0).dianqi != null) {
                module = timers.get(0).dianqi.getDevice().module;
                type = timers.get(0).dianqi.type;
            } else if (timers.get(0).scene != null) {
                module = timers.get(0).scene.getDevice().module;
                type = 36;
            }
        }
    }

    /*
     * @param sameAsBean 是否和此bean相同
     */
    public void createNewTimerBean(DianqiBean sameAsBean) {
        TimerBean timer = new TimerBean();
        // When timers exist, the new timer copies the first timer's target, and a scene is rebuilt
        // with setData from its name, icon, address and channel.
        if (timers.size() > 0) {
            if (timers.get(0).dianqi != null) {
                timer.dianqi = new DianqiBean(timers.get(0).dianqi, true);
            } else if (timers.get(0).scene != null) {
                timer.scene = new SceneBean();
                SceneBean bean = timers.get(0).scene;
                timer.scene.setData(bean.name, bean.getIconName(), bean.addr, bean.channel, true);
            }
        } else {
            // In an empty group, the given device is copied, or a new DianqiBean is used when none
            // is given.
            if (sameAsBean == null) {
                timer.dianqi = new DianqiBean();
            } else {
                timer.dianqi = new DianqiBean(sameAsBean, true);
            }
        }

        if (timer.dianqi != null) {
            // Types 32, 33, 34 and 35 only call combineIntructions. Every other type gets an off
            // command and settingOnOff(0).
            if (timer.dianqi.type == 34) {
                timer.dianqi.getDevice().combineIntructions();
            } else if (timer.dianqi.type == 32) {
                timer.dianqi.getDevice().combineIntructions();
            } else if (timer.dianqi.type == 33) {
                timer.dianqi.getDevice().combineIntructions();
            } else if (timer.dianqi.type == 35) {
                timer.dianqi.getDevice().combineIntructions();
            } else {
                timer.setOnOffCommand(false);
                timer.dianqi.getDevice().settingOnOff(0);
            }
        }

        if (timer.scene != null) {
            timer.scene.getDevice().combineIntructions();
        }

        // New timers start at the current local time: one created at 14:05 starts at hour 14,
        // minute 5.
        Calendar cl = Calendar.getInstance();
        timer.hour = cl.get(Calendar.HOUR_OF_DAY);
        timer.minute = cl.get(Calendar.MINUTE);
        timers.add(timer);
    }

    public void createNewSceneTimerBean(SceneBean sameAsBean) {
        TimerBean timer = new TimerBean();
        // The new timer always gets a scene. When the first timer targets a device, or the group
        // is empty and sameAsBean is null, that scene gets no setData call.
        timer.scene = new SceneBean();
        if (timers.size() > 0) {
            if (timers.get(0).scene != null) {
                SceneBean bean = timers.get(0).scene;
                timer.scene.setData(bean.name, bean.getIconName(), bean.addr, bean.channel, true);
            }
        } else {
            if (sameAsBean != null) {
                timer.scene.setData(sameAsBean.name, sameAsBean.getIconName(), sameAsBean.addr, sameAsBean.channel, true);
            }
        }


        timer.scene.getDevice().combineIntructions();


        Calendar cl = Calendar.getInstance();
        timer.hour = cl.get(Calendar.HOUR_OF_DAY);
        timer.minute = cl.get(Calendar.MINUTE);
        timers.add(timer);
    }

    /**
     * Each timer gets its own copy of bean, and any scene target is dropped.
     */
    public void setBean(DianqiBean bean) {

        // Each timer gets its own DianqiBean built from bean, and any scene target is cleared.
        module = bean.getDevice().module;
        for (TimerBean timer : timers) {
            timer.dianqi = new DianqiBean(bean, true);
            if (timer.dianqi.type == 34) {
                timer.dianqi.getDevice().combineIntructions();
            } else if (timer.dianqi.type == 32) {
                timer.dianqi.getDevice().combineIntructions();
            } else if (timer.dianqi.type == 33) {
                timer.dianqi.getDevice().combineIntructions();
            } else if (timer.dianqi.type == 35) {
                timer.dianqi.getDevice().combineIntructions();
            } else {
                timer.setOnOffCommand(false);
                timer.dianqi.getDevice().settingOnOff(0);
            }
            timer.scene = null;

        }
        if (timers.size() > 0) {
            // Type and module are taken from the first timer, which now holds the new device.
            type = timers.get(0).dianqi.type;
            module = timers.get(0).dianqi.getDevice().module;
        }
    }

    public void setBean(SceneBean bean) {
        module = bean.getDevice().module;
        for (TimerBean timer : timers) {
            timer.scene = new SceneBean();
            timer.scene.setData(bean.name, bean.getIconName(), bean.addr, bean.channel, true);
            timer.scene.getDevice().combineIntructions();
            timer.dianqi = null;
        }
        // Type becomes 36 only when timers exist, while module was already updated above in every
        // case.
        if (timers.size() > 0) type = 36;
    }

    public void setBeanWeekCircle(int weekCircle) {
        if (timers == null) return;
        // Applies the same weekCircle value to every timer in the group.
        for (TimerBean timer : timers) {
            timer.weekCircle = weekCircle;
        }
    }

    public boolean isInUse() {
        // An empty group is never in use; otherwise the group is in use when at least one timer is
        // enabled.
        if (timers.isEmpty()) {
            return false;
        } else if (timers.size() == 1) {
            return timers.get(0).isEnable();
        } else {
            for (TimerBean bean : timers) {
                if (bean.isEnable()) {
                    return true;
                }
            }
            return false;
        }
    }

    public String getTimeDescString() {
        StringBuilder time = new StringBuilder();
        // A single timer gives zero-padded HH:mm, so hour 7 and minute 5 give 07:05. Empty and
        // multi-timer groups return fixed labels.
        if (timers.isEmpty()) {
            return "未设置定时";
        } else if (timers.size() > 1) {
            return "群组定时";
        } else {
            TimerBean bean = timers.get(0);
            time.append(String.format("%02d", bean.hour)).append(":").append(String.format("%02d", bean.minute));
        }
        return time.toString();
    }

    public int getTimesCount() {
        if (timers == null) {
            return 0;
        }
        return timers.size();
    }

    public boolean isShowCommandBtn() {

        // The command button is hidden for modules 5 and 3 and for types 32 to 35, and shown
        // otherwise.
        if (5 == module || 3 == module) return false;

        if ((type == 34)
                || (type == 32)
                || (type == 33)
                || (type == 35)) return false;
        return true;
    }

    public boolean isShowSeekBar() {

        // Only module 3 shows the seek bar.
        if (3 == module) return true;
        return false;
    }

    public boolean isSameDiaanqi(TimerBean bean) {
        if (timers.isEmpty()) {
            return false;
        }
        // Compares bean with the last timer only. Devices match on type, address, chlType and
        // channel, and scenes match on type, address and channel. Returns false for an empty group
        // or when the two target kinds differ.
        TimerBean bean2 = timers.get(timers.size() - 1);

        if (bean.dianqi != null) {
            if ((bean2.dianqi != null) && (bean.dianqi.type == bean2.dianqi.type)
                    && (bean.dianqi.addr == bean2.dianqi.addr)
                    && (bean.dianqi.chlType == bean2.dianqi.chlType)
                    && (bean.dianqi.channel == bean2.dianqi.channel)) {
                return true;
            }

        } else if (bean.scene != null) {
            if ((bean2.scene != null) && (bean.scene.type == bean2.scene.type)
                    && (bean.scene.addr == bean2.scene.addr)
                    && (bean.scene.channel == bean2.scene.channel)) {
                return true;
            }
        }
        return false;
    }
}
