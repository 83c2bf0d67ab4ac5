package com.bradalin.service;

/** A local stand-in for a cloud service, used in test mode (AC.addServiceStub). */
public interface ACService {
    void handleMsg(ACMsg req, ACMsg resp);
}
