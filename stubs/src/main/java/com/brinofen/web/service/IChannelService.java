// Stand-in for the platform's com.brinofen.web.service.IChannelService: a channel the servlets hand requests to.
package com.brinofen.web.service;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IChannelService {
    void init(ServletConfig config) throws ServletException;

    void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
